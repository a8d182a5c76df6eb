/*
 * Estimates walking metrics from step counts reported in two-second windows. updateData is the
 * entry point: it stores the counts, derives step length from the window count and mHeight, and
 * speed from that. It then adds the window's distance and calories to the running mDistance and
 * mCalories totals, which getTotalDist and getTotalCal read back.
 */
package com.norveno.fit.blebracelet;

public class sportsData {
    public short mStep=0;
    public short mStepof2s=0;
    public double mSpeed=0.00;                      // unit(m/s)
    public double mLengthofstep=0.00;
    public double mDistance=0.00;                   // unit(m)
    public double mCalories=0;
    public double mWeight=60;                       // unit(kg)
    public double mHeight=1.7;                      // unit(m)
    public short mActiveTime=0;

    /**
     * Buckets the two-second step count: 8 or more gives 1.2 × height, 6–7 gives height, 5 gives
     * height/1.2, 4 half, 3 a third, 2 a quarter, fewer a fifth. For example, 6 steps at 1.7 m
     * gives 1.7 m.
     */
    public double getLengthofstep(short stepof2s,double height){
        double val;
        if(stepof2s>=8)
            val = (float)(height*1.2);
        else if(stepof2s>=6){
            val = height;
        }else if(stepof2s>=5){
            val = (float)(height/1.2);
        }else if(stepof2s>=4){
            val = height/2;
        }else if(stepof2s>=3){
            val = height/3;
        }else if(stepof2s>=2){
            val = height/4;
        }else{
            val = height/5;
        }
        return val;
    }
    /**
     * Steps per two seconds times step length, halved to a per-second figure; for example, 6 × 1.7
     * / 2 = 5.1 m/s.
     */
    public double getSpeed(short stepof2s,double lengthofstep){
        return stepof2s*lengthofstep/2;           // m/s unit
    }
    /**
     * The cast truncates: a speed of 1 gives 4.5, and this returns 4.
     */
    public long getCalorie(double speed){
        return (long)(1.25*speed*3.6);
    }
    public double getCalof2s(double speed, double weight){
        // Kept fractional: at 60 kg and 1.7 m/s a window adds 0.255, which the total collects.
        return 4.5*speed*weight/1800;
    }
    /**
     * Depends on weight alone; 60 kg gives about 0.033 per window.
     */
    public double getCalRestof2s(double weight){
        return weight/1800;
    }
    /**
     * Drops the fraction of the accumulated total.
     */
    public long getTotalCal(){
        return (long)mCalories ;
    }
    public double getTotalDist(){
        return mDistance;
    }
    public void calcCalories(double cal){
        mCalories += cal;
    }
    public double calcCurrDistance(double lengthofstep,short step){
        return lengthofstep * step;
    }
    public void calcTotalDistance(double dist){
        mDistance += dist;
    }
    public void updateData(short step,short stepof2s){
        mStep = step;
        mStepof2s = stepof2s;
        // mHeight must be set before this call, because it is read here on every window.
        mLengthofstep = getLengthofstep(mStepof2s,mHeight);       // m
        mSpeed = getSpeed(mStepof2s,mLengthofstep);               // m/s
        // Distance uses the window count stepof2s, not step, so at 6 steps of 1.7 m each call adds
        // 10.2 m.
        double dist = calcCurrDistance(mLengthofstep,stepof2s);
        calcTotalDistance(dist);
        // At 60 kg and 5.1 m/s this adds 0.765 to mCalories.
        double cal = getCalof2s(mSpeed ,mWeight);
        calcCalories(cal);
    }
}
