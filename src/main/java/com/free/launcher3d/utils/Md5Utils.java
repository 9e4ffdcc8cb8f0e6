/*
 * Computes MD5 digests of strings and files as lowercase hex, returning null instead of throwing
 * on failure.
 */
package com.free.launcher3d.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils {
 
 /**
  * Hashes the string's bytes in the platform default charset, so non-ASCII text can hash
  * differently between platforms; a null string returns null through the caught exception.
  */
 public static String md5String(String s) {
   try{
     MessageDigest md = MessageDigest.getInstance("MD5");
     md.update(s.getBytes());
     return toHex(md.digest());
   } catch(Exception e){
   }
   return null;
 }
 
 /**
  * Returns null for a directory or a missing path and on any read error; the file is read in
  * 1024-byte chunks.
  */
 public static String md5File(File f) {
   if (!f.isFile()) {
     return null;
   }
   MessageDigest md;
   byte[] buffer = new byte[1024];
   try {
     md = MessageDigest.getInstance("MD5");
     FileInputStream fis = new FileInputStream(f);
     try {
       int len;
       while ((len = fis.read(buffer, 0, 1024)) != -1) {
         md.update(buffer, 0, len);
       }
     } finally {
       fis.close();
     }
   } catch(Exception e) {
     return null;
   }
   return toHex(md.digest());
 }
 
 /**
  * Writes two digits per byte, high nibble first: 0xA5 becomes a5, so a 16-byte digest gives 32
  * characters.
  */
 public static String toHex(byte[] array)  {
   if(array == null){
     return null;
   }
   int len = array.length;
   StringBuilder sb = new StringBuilder(len << 1);
   for(int i=0;i<len;i++) {
     sb.append("0123456789abcdef".charAt((array[i] & 0xf0) >>> 4));
     sb.append("0123456789abcdef".charAt((array[i] & 0x0f)));
   }
   return sb.toString();
 }
}
