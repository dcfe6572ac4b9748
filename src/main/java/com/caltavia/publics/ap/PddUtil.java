/*
 * Stores and loads small files under a pdd folder in the app's data directory. Every byte is
 * XOR-ed with magicKey on both write and read, so save followed by read returns the original
 * bytes. adInt supplies a separate constant that PddStar sends as a request parameter and uses to
 * XOR server replies.
 */
package com.caltavia.publics.ap;

import android.content.Context;

import com.caltavia.publics.util.PdtLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PddUtil {
 	//异或密钥......
	public static final int magicKey=552;
	public static final String BASEFILENAME="pdd";
	public static String getHomePath(Context context) {
		String path = "/data/data/" + context.getPackageName();
		path+="/"+BASEFILENAME;
		File f = new File(path);
		// Also runs when a plain file sits at the path. The mkdirs result is not checked, and the
		// path is returned either way.
		if (!f.exists() || f.isFile())
			f.mkdirs();
		return path;
	}
	
	//mabe hasn't file,so return null
		public static byte[] read(Context context, String fileName) {
			 // Returns null when the file is absent. A read error partway through is swallowed,
			 // and the bytes read so far are returned.
			 fileName=getHomePath(context)+"/"+fileName;
			 PdtLog.d("fn="+fileName);
			 File file=new File(fileName);
			 if(!file.exists()) {
				 PdtLog.d("fn="+fileName+">>>NO");
				return null;
			 }
			 InputStream in=null;
			 ByteArrayOutputStream bab=new ByteArrayOutputStream();
			 try {
				 byte[] buff=new byte[512];
				  in=new FileInputStream(fileName);
				 int len=in.read(buff);
				 
				 // read returns -1 at end of stream, which ends the loop. A full 512-byte chunk is
				 // written whole, and a shorter one only up to len.
				 while(len>0) {
					 if(len<buff.length)
						 bab.write(buff, 0, len);
					 else
						 bab.write(buff);
					 len=in.read(buff);
				 }
				
				
			 }catch(Exception e) {

			 }finally {
				 if(in!=null)
					try {
						in.close();
					} catch (Exception e) {}
				  
			 }
			 byte[] r=bab.toByteArray();
			 //解密.....
			 for(int i=0;i<r.length;i++) r[i]=(byte)(r[i]^magicKey);
			 return r;
		}
		public static boolean save(Context context,String fileName,byte[] bs) {
			fileName=getHomePath(context)+"/"+fileName;
			boolean r=false;
			
			OutputStream out=null;
			 try {
				 // A null or empty array deletes the file and reports success.
				 if(bs==null || bs.length<=0) {
					 try {
						 new File(fileName).delete();
					 }catch(Exception ex) {}
					 return true;
				 }
				 out=new FileOutputStream(fileName);
				  //加密一下
				 for(int i=0;i<bs.length;i++) bs[i]=(byte)(bs[i]^magicKey);
				 out.write(bs);
				 r=true;
			 }catch(Exception e) {
				 PdtLog.d("save:"+e.getMessage());
			 }finally {
				 try {
					 if(out!=null)
						out.close();
				  }catch(Exception ex) {r=false;}
			 }
			PdtLog.d("save:"+fileName+">>"+r);		
			return r;
		}
		//密钥.....
		public static int adInt() {
			return 182;
		}
}
