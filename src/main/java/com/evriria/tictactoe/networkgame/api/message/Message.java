/*
 * Base message stamped with an hour-and-minute time string.
 */
package com.evriria.tictactoe.networkgame.api.message;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Message {

   /**
    * One formatter is shared by all messages and uses the default time zone, so 2:05 pm local time
    * becomes "14:05".
    */
   public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm");

   public String time;

   public Message() {
      this(new Date());
   }

   public Message(Date date) {
      time = DATE_FORMAT.format(date);
   }

   /**
    * Takes the time text as given, without parsing it.
    */
   public Message(String time) {
      this.time = time;
   }

   public String getTime() {
      return time;
   }

   public void setTime(String time) {
      this.time = time;
   }

}
