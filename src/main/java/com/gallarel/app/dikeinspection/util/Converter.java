package com.gallarel.app.dikeinspection.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Converter {

  /**
   * readLine drops the line terminators, so the lines are joined with no separator: "a\nb" becomes
   * "ab".
   */
  public static StringBuilder inputStreamToString(InputStream is) throws IOException {
    String rLine = "";
    StringBuilder answer = new StringBuilder();
    BufferedReader rd = new BufferedReader(new InputStreamReader(is));

    // An IOException reaches the caller, so no part of the text passes for the whole. The stream
    // is not closed here.
    try {
      while ((rLine = rd.readLine()) != null) {
        answer.append(rLine);
      }
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println("Converter@Error..." + e.toString());
      throw e;
    }
    return answer;
  }
  
  
}
