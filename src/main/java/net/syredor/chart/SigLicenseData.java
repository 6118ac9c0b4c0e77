/*
 * Holds the fields of a chart signature or license and checks them against keys recomputed from
 * chart data. A signature string is one prefix character followed by ciphertext; the first
 * constructor decrypts and splits it, while the other constructors assemble a record from known
 * values and compute its unique key. getKeyString writes the layout
 * uniqueKey-name:itemUID.itemVersion$groupUID.groupVersion&expiry that the parse methods read, and
 * toEncryptedString wraps it with encrypt and a prefix. The validity methods compare the stored
 * unique key with one recomputed from file size and header values, the charts path, or group
 * totals, and compare the expiry with the current time.
 */
package net.syredor.chart;

import java.io.File;
import java.util.List;

import net.syredor.adapters.ChartGroup;
import net.syredor.adapters.ChartItem;
import net.syredor.adapters.CipherUtil;

public class SigLicenseData {

	private String uniqueKey;
	/**
	 * Holds the uid in the building constructors but the text between '-' and ':' when parsed.
	 */
	private String chartFileName;
	private String fileName;
	private String chartUID;
	private String chartVersion;
	private String chartGroupUID;
	private String chartGroupVersion;
	private String expiry;
	/**
	 * Chooses the prefix in toEncryptedString and is required by isChartGroupValid.
	 */
	private Boolean isLicense;

	private final static Character signaturePrefix = 'S';
	private final static Character licensePrefix = 'L';
	/**
	 * Parsed as an expiry, this value is never earlier than System.currentTimeMillis().
	 */
	public final static String maxLongString = ((Long) Long.MAX_VALUE).toString();

	/**
	 * Only the first character selects the path: 'L' uses decrypt and marks a license, any other
	 * character uses CipherUtil.decrypt with CipherUtil.buildKey. A failed decryption leaves
	 * keyString null and every parsed field null.
	 */
	public SigLicenseData(String chartSignature) {

		String encrypted;
		String keyString = null;

		isLicense = false;

		// Get encrypted chart key string
		encrypted = chartSignature.substring(1);

		// Decrypt and parse chart signature
		if (chartSignature.charAt(0)==licensePrefix) {
			keyString = decrypt(encrypted);
			isLicense = true;
		} else {
			try {
				keyString = CipherUtil.decrypt(encrypted, CipherUtil.buildKey());
			} catch (Exception e) {
				logError("SigLicenseData.decrypt - decrypt exception");
			}
		}

		if (keyString!=null) {
			// Parse key string
			uniqueKey = parseChartUID(keyString);
			chartFileName = parseChartVersion(keyString);
			fileName = parseFileName(keyString);
			chartUID = parseItemUID(keyString);
			chartVersion = parseItemVersion(keyString);
			chartGroupUID = parseGroupUID(keyString);
			chartGroupVersion = parseGroupVersion(keyString);
			expiry = parseExpiry(keyString);
		}

	}

	/**
	 * Item and group fields get the same UID and version, and the unique key mixes uid.version
	 * with the built file name.
	 */
	public SigLicenseData(String uid, String md5uid, String md5Version, String expiration) {

		fileName = buildChartFileName(md5uid);
		uniqueKey = computeChartKey(md5uid + "." + md5Version, fileName);
		chartFileName = uid;
		chartUID = md5uid;
		chartVersion = md5Version;
		chartGroupUID = md5uid;
		chartGroupVersion = md5Version;
		expiry = expiration;
		isLicense = true;

	}

	/**
	 * Takes lastModified and header values directly, so no file is read.
	 */
	public SigLicenseData(String uid, String md5uid, String md5Version, String groupUID, String groupMd5Version, String expiration, long lastModified, int[] chartHeaderInfo) {

		uniqueKey = computeUniqueKeyFromInts(md5uid + "." + md5Version, lastModified, chartHeaderInfo);
		chartFileName = uid;
		fileName = buildChartFileName(md5uid);
		chartUID = md5uid;
		chartVersion = md5Version;
		chartGroupUID = groupUID;
		chartGroupVersion = groupMd5Version;
		expiry = expiration;
		isLicense = true;

	}

	/**
	 * uniqueKey ends up null when the file size read is negative or the header's first value is
	 * too large.
	 */
	public SigLicenseData(String uid, String md5uid, String md5Version, String groupUID, String groupMd5Version, String expiration, File mapFile) {

		uniqueKey = uniqueKeyForFile(mapFile, md5uid + "." + md5Version);
		chartFileName = uid;
		fileName = buildChartFileName(md5uid);
		chartUID = md5uid;
		chartVersion = md5Version;
		chartGroupUID = groupUID;
		chartGroupVersion = groupMd5Version;
		expiry = expiration;
		isLicense = true;

	}

	private String uniqueKeyForFile(File mapFile, String md5uid) {
		String absoluteFileName = mapFile.getAbsolutePath();

		// First check the map file size
		long lastModified = ChartOsmData.readMapFileSize(absoluteFileName);
		if (lastModified<0) {
			return null;
		}

		// Get chart header info
		int chartHeaderInfo [] = ChartOsmData.readChartHeader(absoluteFileName);

		// Skip if chart is too big
		if (chartHeaderInfo[0] > 180000000) {
			return null;
		}

		// Compute unique key
		return computeUniqueKeyFromInts(md5uid, lastModified, chartHeaderInfo);
	}

	/**
	 * The salt is repeated on the left and the summed numbers on the right until each reaches 64
	 * characters; 32 rounds then add one character from each and the running value, mod 255,
	 * prepending the value in hex. Example: '5' (53) and '1' (49) from 0 give 102, written "66".
	 * Values below 16 give one hex digit, so keys are 32 to 64 characters long.
	 */
	private static String computeUniqueKey(String salt, long lastModified, int west, int east, int north, int south) {

		String salt256 = new String("");
		String uidmd5Version256 = new String(salt);

		while (uidmd5Version256.length()<64) {
			uidmd5Version256 = salt + uidmd5Version256;
		}

		// Add all params together and dupe to 64 char string
		Long combinedParams = Long.valueOf(lastModified + west + east + north + south);
		String combined256 = combinedParams.toString();

		while (combined256.length()<64) {
			combined256 = combined256 + combinedParams.toString();
		}

		int hashValue = 0;
		int i = 0;

		while (i<32) {
			hashValue = (uidmd5Version256.charAt(i) + combined256.charAt(i) + hashValue) % 255;
			salt256 = Integer.toHexString(hashValue) + salt256;
			i++;
		}
		return salt256;
	}

	/**
	 * Same mixing as computeUniqueKey with a third term, the charts path padded to 64 characters,
	 * so changing that path changes every key.
	 */
	private String computeUniqueKeyFromInts(String salt, long lastModified, int chartHeaderInfo []) {

		String salt256 = new String("");
		String chartsFilePath = ChartManager.getChartsFilePath();
		String uid256 = new String(chartsFilePath);

		while (uid256.length()<64) {
			uid256 = chartsFilePath + uid256;
		}

		String uidmd5Version256 = new String(salt);

		while (uidmd5Version256.length()<64) {
			uidmd5Version256 = salt + uidmd5Version256;
		}

		// Add all params together and dupe to 64 char string
		Long combinedParams = Long.valueOf(lastModified + chartHeaderInfo[2] + chartHeaderInfo[0] + chartHeaderInfo[1] + chartHeaderInfo[3]);
		String combined256 = combinedParams.toString();

		while (combined256.length()<64) {
			combined256 = combined256 + combinedParams.toString();
		}

		int hashValue = 0;
		int i = 0;

		while (i<32) {
			hashValue = (uid256.charAt(i) + uidmd5Version256.charAt(i) + combined256.charAt(i) + hashValue) % 255;
			salt256 = Integer.toHexString(hashValue) + salt256;
			i++;
		}
		return salt256;
	}

	/**
	 * Mixes the salt with the total chart size text; only the first 32 characters of each padded
	 * string are read.
	 */
	private static String computeGroupKey(String salt, Long totalChartSize) {

		String salt256 = new String("");
		String totalSize256 = new String(totalChartSize.toString());
		String uid256 = new String(salt);

		while (totalSize256.length()<64) {
			totalSize256 = totalSize256 + totalChartSize.toString();
		}

		while (uid256.length()<64) {
			uid256 = salt + uid256;
		}

		int hashValue = 0;
		int i = 0;

		while (i<32) {
			hashValue = (uid256.charAt(i) + totalSize256.charAt(i) + hashValue) % 255;
			salt256 = Integer.toHexString(hashValue) + salt256;
			i++;
		}
		return salt256;
	}

	/**
	 * Mixes three padded strings, the charts path, the salt and the secondary text, one character
	 * of each per round.
	 */
	private String computeChartKey(String salt, String secondary) {

		String salt256 = new String("");
		String chartsFilePath = ChartManager.getChartsFilePath();
		String uid256 = new String(chartsFilePath);
		String uidmd5Version256 = new String(salt);
		String secondary256 = new String(secondary);

		while (uid256.length()<64) {
			uid256 = chartsFilePath + uid256;
		}

		while (uidmd5Version256.length()<64) {
			uidmd5Version256 = salt + uidmd5Version256;
		}

		while (secondary256.length()<64) {
			secondary256 = secondary + secondary256;
		}

		int hashValue = 0;
		int i = 0;

		while (i<32) {
			hashValue = (uid256.charAt(i) + uidmd5Version256.charAt(i) + secondary256.charAt(i) + hashValue) % 255;
			salt256 = Integer.toHexString(hashValue) + salt256;
			i++;
		}
		return salt256;
	}

	/**
	 * Each item signature must carry a unique key equal to computeUniqueKey over
	 * CipherUtil.buildSalt and the item's stored lastModified and bounds; the first mismatch
	 * returns false. The same per-item sums add up to the total checked against the group key.
	 */
	public static boolean verifyChartGroup(ChartGroup chartGroup) {
		// Get all charts in a chart group
		List<ChartItem> chartItems = Settings2.dataStore.getAllChartItemsFromGroup(chartGroup.groupId);

		Long totalChartSize = 0l;
		String errorMessage;

		// Loop through all chart items in a chart group validating signatures
		for (ChartItem currentChart : chartItems) {

			// Get chart signature
			SigLicenseData sigItem = new SigLicenseData(currentChart.hash);

			// Make sure we have a valid chart signature object
			String keyString = sigItem.getKeyString();
			if (keyString==null) {
				return false;
			}

			// Make sure we have a unique key
			String itemUniqueKey = sigItem.getUniqueKey();
			if (itemUniqueKey==null) {
				return false;
			}

			// Compute expected unique key for this chart item
			String uniqueKey = computeUniqueKey(CipherUtil.buildSalt(), currentChart.lastModified, currentChart.west, currentChart.east, currentChart.north, currentChart.south);

			// Make sure we have a valid unique key
			if (itemUniqueKey.compareTo(uniqueKey)!=0) {
				log("SigLicenseData.verifyChartGroup - chart item unique key not valid : " + currentChart.filePath + ":" + currentChart.lastModified + ":" + currentChart.west + ":" + currentChart.east + ":" + currentChart.north + ":" + currentChart.south);
				errorMessage = "SigLicenseData.verifyChartGroup - chart item unique key not valid (" + currentChart.filePath + "): " + currentChart.hash + ":" + keyString + " - " + itemUniqueKey + " != " + uniqueKey;
				log(errorMessage);
				return false;
			}

			// Two items with sums 1010 and 2020 give a total of 3030.
			totalChartSize += currentChart.lastModified + currentChart.west + currentChart.east + currentChart.north + currentChart.south;
		}

		// Get chart group signature
		SigLicenseData sigGroup = new SigLicenseData(chartGroup.signature);

		// Make sure we have a valid chart group signature object
		String groupKeyString = sigGroup.getKeyString();
		if (groupKeyString==null) {
			return true;
		}

		// Make sure we have a chart group UID
		if (sigGroup.getChartGroupUID()==null) {
			return false;
		}

		// Make sure this is a valid group unique key
		String uniqueKey = sigGroup.getUniqueKey();

		if (uniqueKey==null) {
			return false;
		}

		// The group key depends only on the salt and the total, so items whose sums shift but keep
		// the same total yield the same key.
		String newUniqueKey = computeGroupKey(CipherUtil.buildSalt(), totalChartSize);

		if (uniqueKey.compareTo(newUniqueKey)!=0) {
			errorMessage = "SigLicenseData.verifyChartGroup - group unique key not valid (" + chartGroup.name + " - " + totalChartSize + "): " + chartGroup.signature + ":" + groupKeyString + " - " + uniqueKey + " != " + newUniqueKey;
			log(errorMessage);
			return false;
		}

		return true;
	}

	/**
	 * Keeps the first five characters, e.g. "abcdef12" becomes "abcde." plus appKey; shorter input
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String buildChartFileName(String md5ChartId) {
		return md5ChartId.substring(0, 5) + "." + Settings2.appKey;
	}

	public static String buildFileName(String md5ChartId) {
		String whatsLeftAfterCut = md5ChartId.substring(0, 5);
		// When connected, databaseName is appended with no separator.
		if (Settings2.connected) {
			return whatsLeftAfterCut + Settings2.databaseName;
		} else {
			return whatsLeftAfterCut;
		}
	}

	/**
	 * Derives a 16-character key from the charts path, padded to 64 characters, and
	 * CipherUtil.buildKey: each round adds both characters and the previous value mod 126, a
	 * result below 33 becomes i+33, and the character is prepended. A sum of 20 in round 0 becomes
	 * 33. decrypt repeats this exactly, so both loops and the charts path must match for text to
	 * round-trip.
	 */
	public static String encrypt(String clearText) {
		String x = ChartManager.getChartsFilePath();

		String secondary256 = new String(x);

		while (secondary256.length()<64) {
			secondary256 = x + secondary256;
		}

		String k = CipherUtil.buildKey();

		String newK = new String("");

		int hashValue = 0;
		int i = 0;

		while (i<16) {
			hashValue = (secondary256.charAt(i) + k.charAt(i) + hashValue) % 126;
			if (hashValue<33) {
				hashValue = i + 33;
			}
			newK = Character.toString((char)hashValue) + newK;
			i++;
		}

		try {
			return CipherUtil.encryptWithIv(clearText, newK, x);
		} catch (Exception e) {
			logError("SigLicenseData.encrypt - encrypt2 exception");
		}

		return null;
	}

	/**
	 * Returns null when decryptWithIv throws, which the first constructor treats as an undecodable
	 * license.
	 */
	public static String decrypt(String encrypted) {

		String x = ChartManager.getChartsFilePath();

		String secondary256 = new String(x);

		while (secondary256.length()<64) {
			secondary256 = x + secondary256;
		}

		String k = CipherUtil.buildKey();

		String newK = new String("");

		int hashValue = 0;
		int i = 0;

		while (i<16) {
			hashValue = (secondary256.charAt(i) + k.charAt(i) + hashValue) % 126;
			if (hashValue<33) {
				hashValue = i + 33;
			}
			newK = Character.toString((char)hashValue) + newK;
			i++;
		}

		try {
			return CipherUtil.decryptWithIv(encrypted, newK, x);
		} catch (Exception e) {
			logError("SigLicenseData.decrypt - decrypt2 exception");
		}

		return null;
	}

	/**
	 * With no '-' the index is -1 and substring throws, escaping the constructor.
	 */
	private String parseChartUID(String keyString) {
		int endUIDIndex = keyString.indexOf("-");
		return keyString.substring(0, endUIDIndex);
	}

	private String parseChartVersion(String keyString) {
		int endUIDIndex = keyString.indexOf("-");
		int endFileNameIndex = keyString.indexOf(":");
		return keyString.substring(endUIDIndex + 1, endFileNameIndex);
	}

	private String parseFileName(String keyString) {
		String uid = parseItemUID(keyString);
		return buildChartFileName(uid);
	}

	/**
	 * On any exception, such as a missing '$', the placeholder still contains a '.', so the UID
	 * and version parsers each get a placeholder half.
	 */
	private String parseItemPart(String keyString) {
		try {
			int endFileNameIndex = keyString.indexOf(":");
			int endItemPartIndex = keyString.indexOf("$");
			return keyString.substring(endFileNameIndex + 1, endItemPartIndex);
		} catch (Exception e) {
			return "No item UDI.No item version";
		}
	}

	/**
	 * Example: "ab12.v3" yields "ab12"; with no '.', substring throws and "No item UID" is
	 * returned.
	 */
	private String parseItemUID(String keyString) {
		String itemPart = parseItemPart(keyString);
		try {
			int endUIDIndex = itemPart.indexOf(".");
			return itemPart.substring(0, endUIDIndex);
		} catch (Exception e) {
			return "No item UID";
		}
	}

	/**
	 * With no '.', the index is -1 and the whole item part is returned.
	 */
	private String parseItemVersion(String keyString) {
		String itemPart = parseItemPart(keyString);
		try {
			int endUIDIndex = itemPart.indexOf(".");
			return itemPart.substring(endUIDIndex + 1);
		} catch (Exception e) {
			return "No item version";
		}
	}

	/**
	 * Text after the first '$' up to the first '&', or to the end when there is no '&'.
	 */
	private String parseGroupPart(String keyString) {
		try {
			int groupStartIndex = keyString.indexOf("$");
			if (keyString.indexOf("&")>-1) {
				int groupEndIndex = keyString.indexOf("&");
				return keyString.substring(groupStartIndex + 1, groupEndIndex);
			} else {
				return keyString.substring(groupStartIndex + 1);
			}
		} catch (Exception e) {
			return "No group UID.No group version";
		}
	}

	private String parseGroupUID(String keyString) {
		String groupPart = parseGroupPart(keyString);
		try {
			int endUIDIndex = groupPart.indexOf(".");
			return groupPart.substring(0, endUIDIndex);
		} catch (Exception e) {
			return "No group UID";
		}
	}

	private String parseGroupVersion(String keyString) {
		String groupPart = parseGroupPart(keyString);
		try {
			int endUIDIndex = groupPart.indexOf(".");
			return groupPart.substring(endUIDIndex + 1);
		} catch (Exception e) {
			return "No group version";
		}
	}

	/**
	 * Without '&' the expiry is "0", which lies before any current time, so matchesChart, isValid
	 * and isChartGroupExpired all return false.
	 */
	private String parseExpiry(String keyString) {
		if (keyString.indexOf("&")>-1) {
			String keyStringTrim = keyString.trim();
			int expiryIndex = keyStringTrim.indexOf("&");
			return keyStringTrim.substring(expiryIndex + 1);
		}
		return "0";
	}

	private static void log(String message) {
	}

	private static void logError(String message) {
	}

	/**
	 * True only when the group UID matches and isChartGroupExpired returns true, which requires an
	 * unexpired date and a valid group key.
	 */
	public Boolean matchesChartGroup(String groupId) {
		if (chartGroupUID.compareTo(groupId)==0 && isChartGroupExpired()) {
			return true;
		} else {
			return false;
		}
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public Boolean matchesChart(String chartId) {
		// A non-numeric expiry makes Long.parseLong throw NumberFormatException.
		if (chartUID.compareTo(chartId)==0 && Long.parseLong(expiry)>=System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}

	public String getChartFileName() {
		return chartFileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getChartId() {
		return chartUID + "." + chartVersion;
	}

	public String getChartUID() {
		return chartUID;
	}

	public String getChartVersion() {
		return chartVersion;
	}

	public String getChartGroupId() {
		return chartGroupUID + "." + chartGroupVersion;
	}

	public String getChartGroupUID() {
		return chartGroupUID;
	}

	public String getChartGroupVersion() {
		return chartGroupVersion;
	}

	public String getExpiry() {
		return expiry;
	}

	public String getKeyString() {

		// Build signature key string
		String keystring = uniqueKey + "-";
		// Only the last path segment of fileName is written.
		String itemFileName = new File(fileName).getName();
		keystring += itemFileName + ":";
		keystring += getChartId() + "$";
		keystring += getChartGroupId() + "&";
		keystring += expiry;

		return keystring;

	}

	/**
	 * Character plus String concatenates, so a failed encrypt yields the prefix followed by
	 * "null".
	 */
	public String toEncryptedString() {
		if (isLicense) {
			return licensePrefix + encrypt(getKeyString());
		} else {
			return signaturePrefix + encrypt(getKeyString());
		}
	}

	/**
	 * Recomputes the key from the file at chartsDir plus fileName, salted with the item's
	 * uid.version, and compares it with the stored key.
	 */
	public Boolean isChartItemValid() {
		if (uniqueKey==null) {
			log("SigLicenseData.verifyChartItemUniqueKey - uniqueKey == null");
			return false;
		}

		String pathName = Settings2.chartsDir + fileName;
		File mapFile = new File(pathName);

		String newUniqueKey = uniqueKeyForFile(mapFile, chartUID + "." + chartVersion);
		log("SigLicenseData.verifyChartItemUniqueKey - pathName: " + pathName);

		if (newUniqueKey==null) {
			log("SigLicenseData.verifyChartItemUniqueKey - newUniqueKey == null");
			return false;
		}

		if (uniqueKey.compareTo(newUniqueKey)!=0) {
			log("SigLicenseData.verifyChartItemUniqueKey - uniqueKey: " + uniqueKey + " - newUniqueKey: " + newUniqueKey);
			return false;
		}

		return true;
	}

	/**
	 * Signatures are rejected outright; licenses recompute computeChartKey from the group's
	 * uid.version and chartFileName.
	 */
	public Boolean isChartGroupValid() {
		if (!isLicense) {
			log("SigLicenseData.verifyChartGroupUniqueKey - This is a signature and not a license");
			return false;
		}

		if (uniqueKey==null) {
			log("SigLicenseData.verifyChartGroupUniqueKey - uniqueKey == null");
			return false;
		}

		String newUniqueKey = computeChartKey(chartGroupUID + "." + chartGroupVersion, chartFileName);
		log("SigLicenseData.verifyChartGroupUniqueKey - chartGroupUID: " + chartGroupUID + " - chartGroupVersion: " + chartGroupVersion + " - chartFileName: " + chartFileName);

		if (newUniqueKey==null) {
			log("SigLicenseData.verifyChartGroupUniqueKey - newUniqueKey == null");
			return false;
		}

		if (uniqueKey.compareTo(newUniqueKey)!=0) {
			log("SigLicenseData.verifyChartGroupUniqueKey - uniqueKey: " + uniqueKey + " -  newUniqueKey: " + newUniqueKey);
			return false;
		}

		return true;
	}

	public Boolean isValid() {
		// The expiry is tested first and && short-circuits, so an expired record never reads the
		// chart file.
		if (Long.parseLong(expiry)>=System.currentTimeMillis() && isChartItemValid()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true when the record is unexpired and its group key checks out.
	 */
	public Boolean isChartGroupExpired() {
		if (Long.parseLong(expiry)>=System.currentTimeMillis() && isChartGroupValid()) {
			return true;
		} else {
			return false;
		}
	}

}
