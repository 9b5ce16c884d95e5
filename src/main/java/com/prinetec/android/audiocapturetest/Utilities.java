package com.prinetec.android.audiocapturetest;

public class Utilities {
	
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
        String secondsString = "";
 
        // Convert total duration into time
           int hours = (int)( milliseconds / (1000*60*60));
           // Remainder drops whole hours first, so minutes stay 0-59; 3,725,000 ms gives 1 hour, 2
           // minutes, 5 seconds, shown as "1:02:05": after the hours, minutes are padded.
           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
           // Add hours if there
           if(hours > 0){
               finalTimerString = hours + ":" + (minutes < 10 ? "0" : "");
           }
           
           // Prepending 0 to seconds if it is one digit 
           if(seconds < 10){ 
               secondsString = "0" + seconds;
           }else{
               secondsString = "" + seconds;
           }
           
           finalTimerString = finalTimerString + minutes + ":" + secondsString;
  
        // return timer string
           return finalTimerString;
	}
	
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
		 
        // Both values are cut to whole seconds before dividing; a totalDuration under 1000 ms
        // makes totalSeconds 0 and the result the int cast of NaN or Infinity.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
 
         percentage =(((double)currentSeconds)/totalSeconds)*100;
 
        // return percentage
        return percentage.intValue();
	}
	 public int progressToTimer(int progress, int totalDuration) {
         int currentDuration = 0;
         // Truncates to whole seconds first, so progress 50 of 2,500 ms gives 1,000 ms, not 1,250.
         totalDuration = totalDuration / 1000;
         currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
         // return current duration in milliseconds
         return currentDuration * 1000;

	 }
}
