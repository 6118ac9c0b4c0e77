/*
 * Holds one chart record: ids, the 1-based group number the adapter turns into a list position,
 * the file path, the title, the url, the integer bounds west, east, north and south, a priority,
 * the last-modified time and a hash string that other code parses into SigLicenseData.
 */
package net.syredor.adapters;

public class ChartItem {
    public Integer itemId;
    public Integer groupNumber;
    public String filePath;
    public String title;
    public String url;
    public Integer west;
    public Integer east;
    public Integer north;
    public Integer south;
    public Integer priority;
    public Long lastModified;
    public String hash;

    public ChartItem(Integer itemId, Integer groupNumber,String filePath,String title,String url,
                     Integer west, Integer east, Integer north, Integer south,
                     Integer priority,Long lastModified,String hash){
        this.itemId = itemId;
        this.groupNumber = groupNumber;
        this.filePath = filePath;
        this.title = title;
        this.url = url;
        this.west = west;
        this.east = east;
        this.north = north;
        this.south = south;
        this.priority = priority;
        this.lastModified = lastModified;
        this.hash = hash;
    }

    public ChartItem(){
        this.itemId = -1;
        this.groupNumber = -1;
        this.filePath = null;
        this.title = null;
        this.url = null;
        // Each of the four bounds becomes 500000000; 5E08 fits within int, so the conversion does
        // not clip it.
        this.west = Double.valueOf(5E08).intValue();
        this.east = Double.valueOf(5E08).intValue();
        this.north = Double.valueOf(5E08).intValue();
        this.south = Double.valueOf(5E08).intValue();
        this.priority = 0;
        // The default record has -1 ids, -1 last-modified time, null strings and priority 0.
        this.lastModified = -1L;
        this.hash = "0000000000000000000000000000000000000000000000000000000000000000";
    }
}
