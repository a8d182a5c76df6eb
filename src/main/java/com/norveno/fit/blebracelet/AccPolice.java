/*
 * Holds one shared queue of acceData samples and a read flag behind a lazily created single
 * instance, so every caller of getInstance works on the same state.
 */
package com.norveno.fit.blebracelet;

import java.util.LinkedList;
import java.util.Queue;

//全局存储数据，充当全局变量
public class AccPolice {

	public Queue<acceData> lstData = new LinkedList<acceData>();
	public boolean bRead = false;
	private static AccPolice acc = null;
	private AccPolice() {
	}
	public static AccPolice getInstance() {
		if(acc == null){
			synchronized (AccPolice.class){
				if(acc == null)
					acc = new AccPolice();
			}
		}
        return acc;
    }
	Queue<acceData> getList(){
		return lstData;
	}
	/**
	 * Replaces the queue reference itself, so later getList calls and direct lstData readers see
	 * the new queue.
	 */
	void setList(Queue<acceData> lst){
		lstData = lst;
	}
	
}
