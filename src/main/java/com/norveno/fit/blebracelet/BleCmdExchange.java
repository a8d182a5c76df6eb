/*
 * Keeps one command byte for the whole process: mCmd is static, so setCmd through any instance
 * changes what every getCmd returns, starting at zero.
 */
package com.norveno.fit.blebracelet;

public class BleCmdExchange {
    private static BleCmdExchange mBce=null;
	private static byte mCmd=0x00;
	public BleCmdExchange(){
	}
    public void setCmd(byte mCmd_) {
		mCmd = mCmd_;
	}
	public byte getCmd() {
		return mCmd;
	}

	public static BleCmdExchange getInstance(){
    	if (mBce == null) {
    	  	synchronized (AccPolice.class) {
        	   	if (mBce == null) {
        	   		mBce = new BleCmdExchange();
            	  	}
			}
		}	
    	return mBce;
    }
}
