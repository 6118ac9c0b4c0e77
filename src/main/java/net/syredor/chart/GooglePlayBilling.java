/*
 * Connects to Google Play in-app billing, checks which licenses the user owns and runs purchases
 * of chart-group and premium licenses. The constructor decrypts the public key and starts an
 * asynchronous setup, and the setup callback sets ready. Both completion listeners match owned
 * SKUs against the premium SKU and each chart group's SKU, install matching licenses through
 * Settings2.dataStore, may grant a free premium license, and refresh ChartManager's list.
 * Developer payloads are derived from the SKU and the static account name, so setAccountName or
 * getValidAccountName must run before a purchase or a verification. destroy disposes the helper,
 * and each callback returns early once helper is null.
 */
package net.syredor.chart;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.syredor.adapters.ChartGroup;
import net.syredor.adapters.CipherUtil;
import net.syredor.adapters.XorCodec;
import net.syredor.exception.BillingHelper;
import net.syredor.exception.BillingResult;
import net.syredor.exception.Inventory;
import net.syredor.exception.Purchase;

public class GooglePlayBilling
{
    private BillingHelper helper;
    
    /**
     * Starts false and becomes true only in the setup callback after a successful result; it is
     * read through getReady to gate inventory queries and purchases.
     */
    private Boolean ready;
    private static Activity activity;
    /**
     * Static, so every instance shares one account name; generatePayload mixes it into each
     * payload, and it holds the sentinel "ND" when no valid account is known.
     */
    private static String accountName;
    
    
    public GooglePlayBilling(Activity activity)
    {
        // Kept so that the purchase flow and the preference reads and writes in setAccountName and
        // getValidAccountName have an activity and context to work with.
        this.activity = activity;
        
        this.ready = false;
        
        // Establece la conexión con Google Play
                        
        String cipheredKey = 
                "Aww5cy0vBhoHASU0LyUsKk0WWjY0G3QiMiQoNzQbDnADDDlzJyIMFwQ3CwQreSZZBig8QxkEYCMmFAwWFgl9XAgLIkYjE" +
                "A0GNisgIRAKLzRBIyBbBD99ER4rFEUcBGRXKRUeWyMuLicuFxhxND0zXRMKMyURGXoHSgZVHQdyfVwKLTpEJwIVEXMAOzVoJ" +
                "iYsLjYEMBAlfVAEUz43PBwDQywLIms1fAsnJzA3dQ5hciwVOC0XMX50HAovEgM3JW5WewYbRBA8BQ4sSQ0BIhQtXy4yCEwkH" +
                "AQ8BjRXAUEiGVoYLkV6Ng1+bDEjCy4CKjY0Rlk6RBczARMqAx0sIylXRBwqQVNVFTEaF1UhK3J9MAQgBQA6HD5kCUoESBARK" +
                "HlABBEoZx0RIDIhKSYvHQQUWx0VXjMDPUQ+PjIgLh4JZ0IiBDhJVwwsJAIlDRYvBhwURjMrPSwCUAEeMCo4ABtsYAYmP38VF" +
                "SU8KxQABB8HCgIzNwRAOy4GC0cuFTNDKUV5JhQ5dSUUBhY=";
        
        // Joins IV and key strings from CipherUtil, repeating the pair until the result is at
        // least 500 characters long; XorCodec.decrypt then uses this string with the ciphered text
        // to produce the public key handed to BillingHelper.
        String keyRef = CipherUtil.buildIv() + CipherUtil.buildKey();
        while (keyRef.length() < 500)
        {
            keyRef = keyRef + CipherUtil.buildIv() + CipherUtil.buildKey();
        }
        
        String base64EncodedPublicKey = XorCodec.decrypt(cipheredKey, keyRef);
        
        // Crea el helper
        helper = new BillingHelper(this.activity.getApplicationContext(),
                base64EncodedPublicKey);

        helper.enableDebugLogging(false);

        // Arranca la configuración de conexión (notifica onSetupFinished() al finalizar)
        log("GooglePlayData.GooglePlayData - Starting setup");
        // Setup is asynchronous: the constructor returns before ready is set, so callers have to
        // check getReady before querying or purchasing.
        helper.startSetup(new BillingHelper.SetupFinishedListener() {
            public void onSetupFinished(BillingResult result) {
                log("GooglePlayData.GooglePlayData - Setup finished");
                // On a failed setup ready stays false, so later queries only log a warning and
                // purchases return false.
                if (!result.isSuccess()) {
                    // Problem setting up in-app billing
                    logError("GooglePlayData.GooglePlayData$IabHelper.onIabSetupFinished - Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (helper == null) { 
                    logError("GooglePlayData.GooglePlayData$IabHelper.onIabSetupFinished - mHelper == null - result: " + result);
                    return;
                }
                // Reached only after a successful setup with a helper that has not been disposed.
                ready = true;
                return;
            }
        });
    }
    
    
    // Listener that's called when we finish querying the items and subscriptions we own
    // => invoked from queryInventoryLicenses() until finished
    BillingHelper.InventoryListener queryInventoryListener = new BillingHelper.InventoryListener() {
        // Runs when queryInventoryAsync finishes. A valid premium purchase installs the premium
        // license and skips the per-group loop; otherwise each chart group's SKU is checked and
        // each valid purchase installs that group's license. Any valid purchase also sets
        // alarmsMuted, and the free-premium rule and the list refresh run after both branches.
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Query inventory finished");

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null) {
                logError("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - mHelper == null - " + result);
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {    
                logError("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Failed to query inventory: " + result);
                return;
            }
            log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Query inventory was successful");

            /*
             * Check for items we own. Notice that for each purchase, we check the developer payload to see
             * if it's correct!
             */

            // Se comprueba la existencia de una licencia premiun
            SigLicenseData signatureLicenseData;
            
            // The premium SKU is built from a fixed UID through SigLicenseData.buildFileName, the
            // same mapping used below for each chart group's UID.
            Purchase premiumPurchase = inventory.getPurchase(SigLicenseData.buildFileName("999998517306492"));
            // A purchase counts only if it exists and its stored payload equals the one
            // regenerated now, which depends on the current accountName.
            Boolean premiumPurchased = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            
            if (premiumPurchased == true)
            {
                Settings2.alarmsMuted = true;
                
                log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Premium license already purchased");

                // Se instala la licencia premiun si no lo había hecho todavía
                Boolean installed = Settings2.dataStore.verifyAndInstallChartGroupLicense("Premium group",
                        "Premium group license", "999998517306492", "000000000000001", SigLicenseData.maxLongString);
                // The two log texts read true as newly installed and false as already installed.
                log(installed ?
                        "GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Premium license installed" :
                        "GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Premium license already installed"
                );
            }
            else
            {
                log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Premium license not purchased");

                // Se comprueba si se ha comprado alguna licencia de grupo de cartas
                for (ChartGroup chartGroup : Settings2.dataStore.getAllChartGroups())
                {
                    // Each group's UID and version come from parsing the signature stored with
                    // that chart group.
                    signatureLicenseData = new SigLicenseData(chartGroup.signature);
                    
                    Purchase purchase = inventory.getPurchase(SigLicenseData.buildFileName(signatureLicenseData.getChartGroupUID()));
                    Boolean purchased = (purchase != null && verifyDeveloperPayload(purchase));
                    
                    if (purchased == true)
                    {
                        Settings2.alarmsMuted = true;
                        
                        log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Chart group license already purchased (" + chartGroup.name + ")");
                        // Se instala el licencia del grupo
            			Boolean result2 = Settings2.dataStore.verifyAndInstallChartGroupLicense(chartGroup.name, chartGroup.summary,
                                signatureLicenseData.getChartGroupUID(), signatureLicenseData.getChartGroupVersion(), SigLicenseData.maxLongString);

                    	if (result2)
            			{
                            log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Chart group license installed (" + chartGroup.name + ")");
            			}
                    	else
                    	{
                            log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Chart group license already installed (" + chartGroup.name + ")");
                    	}
                    }
                    else
                    {
                        log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Chart group license not purchased (" + chartGroup.name + ")");
                    }
                }
            }

            // Se comprueba si existe al menos una licencia (premiun o de grupo de cartas)
            if (Settings2.dataStore.premiumLicenseExists() == false)
            {
                // Free-premium rule: when no premium license exists, granting is not disabled and
                // at least 3 distinct chart groups are counted, the premium license is installed
                // at no cost; for example 2 groups grant nothing and 3 grant it.
                log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - chart group count = " + Settings2.dataStore.countDistinctChartGroups());
                if (!Settings2.premiumGrantDisabled && Settings2.dataStore.countDistinctChartGroups() >= 3)
                {
                    // No la hay, pero se dispone del número mínimo de grupos de cartas => da una gratis
                    // Se instala la licencia premiun
                	Boolean result2 = Settings2.dataStore.verifyAndInstallChartGroupLicense("Premium group",
                            "Premium group license", "999998517306492", "000000000000001", SigLicenseData.maxLongString);
                	log(result2 ?
                            "GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Minimum chart group count for granting premium license - Premium license installed" :
                            "GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Minimum chart group count for granting premium license - Premium license already installed"
                    );
                }
            }

            // Runs only on the success path; the early returns for a disposed helper or a failed
            // query skip the refresh.
            ChartManager.refreshChartList();
                       
            log("GooglePlayData$IabHelper.QueryInventoryFinishedListener.onQueryInventoryFinished - Inventory query finished");
        }
    };
    
    
    // El callback se hace para launchPurchaseFlow (al recibir la respuesta)
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        // Runs when launchPurchaseFlow completes. ChartManager gets a status code per outcome:
        // -100 for a disposed helper, a store failure or a payload mismatch (sent both for premium
        // and for a group with a null UID), 0 when the bought license was installed and 1 when it
        // was not.
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            log( "GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Purchase finished: " + result + ", purchase: " + purchase);
            
            // if we were disposed of in the meantime, quit.
            if (helper == null) {
                ChartManager.setPremiumLicensePurchase(true, -100);
                ChartManager.setChartGroupLicensePurchase(null, true, -100);
                logError("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - mHelper == null - " + result);
                return;
            }
            
            if (result.isFailure()) {
                ChartManager.setPremiumLicensePurchase(true, -100);
                ChartManager.setChartGroupLicensePurchase(null, true, -100);
                logError("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Error purchasing: " + result);

            	// Response 7 is only logged, as item already owned; the purchase is still handled
            	// as a failure and the method returns.
            	if (result.getResponse() == 7)
                {
                    log("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Error purchasing: item already owned" );
                }

                return;
            }

            // Rejects a purchase whose payload differs from the one generatePayload gives for its
            // SKU and the current account name.
            if (verifyDeveloperPayload(purchase) == false) {
                ChartManager.setPremiumLicensePurchase(true, -100);
                ChartManager.setChartGroupLicensePurchase(null, true, -100);
                logError("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Error purchasing, authenticity verification failed");
                return;
            }
            log("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Purchase successful");
            
            SigLicenseData signatureLicenseData;
            
            // The bought SKU is compared with the premium SKU first; anything else is matched
            // against each chart group's SKU, and a SKU that matches no group installs nothing and
            // sends no status to ChartManager.
            if (purchase.getSku().compareTo(SigLicenseData.buildFileName(
                    "999998517306492")) == 0) {
                // Premiun comprado
                log("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Premium license purchased");

                Settings2.alarmsMuted = true;

                Boolean result2 = Settings2.dataStore.verifyAndInstallChartGroupLicense("Premium group",
                        "Premium group license", "999998517306492", "000000000000001", SigLicenseData.maxLongString);
                
	            if (result2)  {
	                log("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Premium license installed");
                    ChartManager.setPremiumLicensePurchase(true, 0);
	            } else {
                    log("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Premium license not installed");
                    ChartManager.setPremiumLicensePurchase(true, 1);
	            }
            } 
            else 
            {
                // Comprado licencia de un grupo de cartas
                for (ChartGroup chartGroup : Settings2.dataStore.getAllChartGroups()) {
                    signatureLicenseData = new SigLicenseData(chartGroup.signature);
                    if (purchase.getSku().compareTo(SigLicenseData.buildFileName(signatureLicenseData.getChartGroupUID())) == 0) {
                        log("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Group license purchased (" + chartGroup.name + ")");
                        Settings2.alarmsMuted = true;
            			// Se instala el licencia del grupo
            			Boolean result2 = Settings2.dataStore.verifyAndInstallChartGroupLicense(chartGroup.name,
            					chartGroup.summary, signatureLicenseData.getChartGroupUID(), signatureLicenseData.getChartGroupVersion(), SigLicenseData.maxLongString);
            			if (result2)
            			{
                            ChartManager.setChartGroupLicensePurchase(signatureLicenseData.getChartGroupUID(), true, 0);
                            log("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Chart group license installed (" + chartGroup.name + ")");
            			}
                        else {
                            ChartManager.setChartGroupLicensePurchase(signatureLicenseData.getChartGroupUID(), true, 1);
	                        log("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Chart group license not installed (" + chartGroup.name + ")");
	            		}
            		}
                }
            } 

            // Se comprueba si existe al menos una licencia (premiun o de grupo de cartas)
            if (Settings2.dataStore.premiumLicenseExists() == false)
            {
                log("GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - chart group count = " + Settings2.dataStore.countDistinctChartGroups());
                // The same free-premium rule as after the inventory query, applied after every
                // successful purchase.
                if (!Settings2.premiumGrantDisabled && Settings2.dataStore.countDistinctChartGroups() >= 3)
                {
                    // No la hay, pero se dispone del número mínimo de grupos de cartas => se da una gratis
                    // Se instala la licencia premiun
                	Boolean result2 = Settings2.dataStore.verifyAndInstallChartGroupLicense("Premium group",
                            "Premium group license", "999998517306492", "000000000000001", SigLicenseData.maxLongString);
                	log(result2 ?
                            "GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Minimum chart group count for granting premium license - Premium license installed" :
                            "GooglePlayData$IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished - Minimum chart group count for granting premium license - Premium license already installed"
                    );
                }
            }

            // Only the success path reaches this refresh; every failure above returns before it.
            ChartManager.refreshChartList();
        }
    };
    
    
    // Verifies the developer payload of a purchase.
    private boolean verifyDeveloperPayload(Purchase p) {
        // Compares the payload saved with the purchase against one generated now for the same SKU;
        // because generation uses the current accountName, the result depends on that name being
        // set as it was when the payload was created.
        String checkPayload = p.getDeveloperPayload();

        log("GooglePlayData.verifyDeveloperPayload - p.getSku(): " + p.getSku());
        if (checkPayload.compareTo(this.generatePayload(p.getSku())) == 0) {
            // Correct payload
            log("GooglePlayData.verifyDeveloperPayload - Correct payload: " + checkPayload);
            return true;
        } else {
            // Incorrect payload
            log("GooglePlayData.verifyDeveloperPayload - Incorrect payload: " + checkPayload + " - " + this.generatePayload(p.getSku()));
            return false;
        }
    }

    /**
     * Builds the developer payload: the SKU and the account name are each repeated to at least 64
     * characters, 32 positions are folded into a running sum modulo 255, and the resulting hex
     * string is encrypted with CipherUtil. Returns null if encryption throws.
     */
    private String generatePayload(String productId) {
        String dPayload = new String("");
        String cPayload;

        String cProductId = new String(productId);

        // Each pass prepends the original, so a 15-character SKU grows 15, 30, 45, 60, 75 and
        // stops at 75; only the first 32 characters are used below.
        while (cProductId.length() < 64) {
            cProductId = productId + cProductId;
        }

        // Needs accountName to have been set first through setAccountName or getValidAccountName.
        String cAccountName = new String(this.accountName);
        while (cAccountName.length() < 64) {
            cAccountName = this.accountName + cAccountName;
        }

        // Transformación formal
        int x = 0;
        for (int i = 0; i < 32; i++) {
            // Each step adds the previous x, so every value depends on all earlier characters; for
            // example 'a' (97) plus 'b' (98) with x = 0 gives 195, hex "c3". Hex is prepended and
            // not zero-padded, so the first position ends up last and values below 16 give a
            // single digit.
            x = (cProductId.charAt(i) + cAccountName.charAt(i) + x) % 255;
            dPayload = Integer.toHexString(x) + dPayload;
        }

        // Se ofusca la cadena nativa para hacerla más compleja
        try {
            // The plain hex string is encrypted with the key from CipherUtil.buildKey, and the
            // result is what gets sent as, and compared to, the purchase payload.
            cPayload = CipherUtil.encrypt(dPayload, CipherUtil.buildKey());
        } catch (Exception e) {
            logError("GooglePlayData.generatePayload - encrypt exception");
            return null;
        }

        log("GooglePlayData.generatePayload - dPayload: " + dPayload);
        log("GooglePlayData.generatePayload - cPayload: " + cPayload);

        return cPayload;
    }

    
    private static void log(String message)
    {
    }

    
    private static void logError(String message)
    {
    }

    
    private static void logWarning(String message)
    {
    }

    
    /**
     * Starts a store purchase for the given SKU with a payload bound to the current account.
     * Returns false when setup has not finished or the launch throws; true only means the flow
     * started, and the outcome arrives later in purchaseListener.
     */
    public Boolean purchaseChartGroupLicense(String sku2)
    {
        log("GooglePlayData.purchaseChartGroupLicense - launching purchase flow for buying chart group license: " + sku2);

        String payload = null;

        String sku = sku2;

        payload = this.generatePayload(sku);

        // The request code is the SKU's first five characters read as an integer, so the SKU has
        // to begin with five digits or parseInt throws here, outside the try; handleActivityResult
        // later receives this code.
        int RC_REQUEST = Integer.parseInt(sku.substring(0,5));

        if (this.getReady())
        {
	      	try
	       	{
	       		// Ends any pending asynchronous operation on the helper before a new one is
	       		// started.
	       		helper.endAsyncOperation();

	       		// La función notifica con purchaseListener (más arriba)
	            helper.launchPurchaseFlow(activity, sku,
	                    RC_REQUEST, purchaseListener, payload);
	       	}
	       	catch (Exception e)
	       	{
	       		// Ends the operation on the failure path as well, before reporting false.
	       		helper.endAsyncOperation();
	       		logError("GooglePlayData.purchaseChartGroupLicense - Exception: " + e.toString());
	       		return false;
	       	}
       }
       else
       {
            logWarning("GooglePlayDatapurchaseChartGroupLicense. - purchaseChartGroupLicense == false");
            return false;
       }
       return true;
    }

    
    /**
     * Starts an asynchronous inventory query whose result goes to queryInventoryListener. If setup
     * has not finished it only logs a warning and gives the caller no signal, so the query has to
     * be requested again later.
     */
    public void queryInventoryLicenses()
    {
        if (this.getReady())
        {
        	try
        	{
                helper.queryInventoryAsync(queryInventoryListener);
            }
        	catch (Exception e)
        	{
        		logError("GooglePlayData.queryInventoryLicenses. - Exception: " + e.toString());
        	}
        }
        else
        {
            logWarning("GooglePlayData.queryInventoryLicenses. - googlePlayDataOK == false");
        }
    }

    
    /**
     * Forwards an activity result to the helper, which completes the purchase flow and calls
     * purchaseListener. Returns false when the helper has been disposed or does not claim the
     * result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data)
    {
        log("GooglePlayData.googlePlayDataOnActivityResult - (" + requestCode + ", " + resultCode + ", " + data);

        if (this.helper == null) return false;

        // Pass on the activity result to the helper for handling
        if (!this.helper.handleActivityResult(requestCode, resultCode, data))
        {
            return false;
        } 
        else
        {
        	log("GooglePlayData.googlePlayDataOnActivityResult - onActivityResult handled by IABUtil");
            return true;
        }
    }

    
    /**
     * Collects the names of accounts of type com.google. Returns null, not an empty array, when
     * there are none or the lookup throws, so callers need a null check.
     */
    public CharSequence[] getGoogleAccounts(Context context)
    {
        CharSequence[] googleAccountNames = null;
        
        try
        {
            // Se averigua si el usuario dispone de algún Gmail
            AccountManager accountManager = AccountManager.get(context);
            // Find all Google accounts on the phone
            Account[] googleAccounts = accountManager.getAccountsByType("com.google");
            if (googleAccounts.length > 0) // Al menos una cuenta de google
            {
                // Copy the relevant bits to an array that can be passed into the account chooser
                googleAccountNames = new CharSequence[googleAccounts.length];
                for (int i = 0; i < googleAccounts.length; i++) 
                {
                    googleAccountNames[i] = googleAccounts[i].name;
                }
            }
        }
        catch (Exception e)
        {
            logError("GooglePlayData.getGoogleAccounts - Exception: " + e);
        }
        
        return googleAccountNames;
    }


    /**
     * Disposing and nulling the helper makes each pending listener return at its null check.
     */
    public void destroy()
    {
        // Apaga el establecimiento de licencias
        log("GooglePlayData.destroyGooglePlayData - Destroying helper");
        if (helper != null) 
        {
            helper.dispose();
            helper = null;
        }
    }
    
    
    // Interfaz de google play
    
    public void setAccountName(String accountName)
    {
        // Sets the shared static name used by generatePayload and stores it under account_name;
        // commit writes before it returns.
        this.accountName = accountName;
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
        // Se guarda el valor con clave "account_name"
        editor.putString("account_name", this.accountName);
        // Se confirma la edición. !No olvidar este paso, sino no se guarda nada  
        editor.commit();
    }
    
    
    public String getValidAccountName()
    {
    	// Se obtiene la última cuenta seleccionada para login con Google Play
        Boolean result = false;
        // "ND" is the default when nothing was stored, and the code uses it as the marker for no
        // account.
        this.accountName = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("account_name", "ND");

        if (this.accountName.compareTo("ND") == 0)
        {
        	return null;
        }

    	// Se comprueba que existe la cuenta de usuario de google
        CharSequence[] googleAccountNames = this.getGoogleAccounts(activity);
        // A stored name is returned only if it still matches an account on the device; otherwise
        // accountName is reset to "ND" and null is returned.
        if (googleAccountNames != null)
        {
	        for (CharSequence googleAccountName : googleAccountNames)
	        {
	            if (googleAccountName.toString().compareTo(this.accountName) == 0)
	            {
	                result = true;            	
	            }
	        }
	        if (result == true)
	        {
	        	return this.accountName;
	        }
        }
        
    	// Cuenta no válida
        this.accountName = "ND";
        
        return null;
    }
    
    
    public Boolean getReady()
    {
    	return this.ready;
    }

}
