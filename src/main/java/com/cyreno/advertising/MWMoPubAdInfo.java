/*
 * Holds the details of one MoPub ad response as public string fields and renders them as text.
 */
package com.cyreno.advertising;

public class MWMoPubAdInfo {
	public String adUnit;
	public String adType;
	public String fullAdType;
	public String networkType;
	public String dspCreativeID;
	public String adDomain;
	public String bidderName;
	public String bidPrice;
	public String chargePrice;
	public String auctionTime;
	public String createiveID;
    
    /**
     * Only adUnit is set here; the other fields start null and are filled in after construction.
     */
    public MWMoPubAdInfo(String adunit) {
    	adUnit = adunit; 
    }
	
    /**
     * Writes every field except adUnit as name=value, one per line in declaration order, and
     * prints "null" for missing values. With all fields null, the first line is "adType=null".
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	if (adType == null)
    		sb.append("adType=null"); else sb.append("adType="+adType);
    	if (fullAdType == null)
    		sb.append("\nfullAdType=null"); else sb.append("\nfullAdType="+fullAdType);
    	if (networkType == null)
    		sb.append("\nnetworkType=null"); else sb.append("\nnetworkType="+networkType);
    	if (dspCreativeID == null)
    		sb.append("\ndspCreativeID=null"); else sb.append("\ndspCreativeID="+dspCreativeID);
    	if (adDomain == null)
    		sb.append("\nadDomain=null"); else sb.append("\nadDomain="+adDomain);
    	if (bidderName == null)
    		sb.append("\nbidderName=null"); else sb.append("\nbidderName="+bidderName);
    	if (bidPrice == null)
    		sb.append("\nbidPrice=null"); else sb.append("\nbidPrice="+bidPrice);
    	if (chargePrice == null)
    		sb.append("\nchargePrice=null"); else sb.append("\nchargePrice="+chargePrice);
    	if (auctionTime == null)
    		sb.append("\nauctionTime=null"); else sb.append("\nauctionTime="+auctionTime);
    	if (createiveID == null)
    		sb.append("\ncreateiveID=null"); else sb.append("\ncreateiveID="+createiveID);
    	return sb.toString();
    }
}
