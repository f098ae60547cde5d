package com.obritor.paipaidianjoy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ImageLoader
{
  // written by the loader threads, read on the UI thread
  Map cache = Collections.synchronizedMap(new HashMap());

  /**
   * Returns null on URL or network errors. After a successful decode, a JPEG copy is written to
   * xinpai/filename on mounted external storage. Write errors are only logged, and the drawable is
   * still returned.
   */
  public static Drawable downloadBitmap(String url,String filename)
  {
			  try
			  {
				  	HttpURLConnection conn = (HttpURLConnection)(new URL(url)).openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream inst = conn.getInputStream();
					
					Bitmap bitmap = BitmapFactory.decodeStream(inst); 
					inst.close();
					conn.disconnect();
					// The drawable is built before the null check, so a stream that fails to
					// decode still returns a drawable, just without a saved copy.
					Drawable bmpDraw = new BitmapDrawable(bitmap);
					if(bitmap!=null){
						/*保存到存储卡上*/
					  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果SD卡存在  
						    File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCARD根目录    
						    String dir=sdCardDir.getAbsolutePath();
						    //save dir
						    dir=dir+"/xinpai";
						    File fileDir = new File(dir);
						    // mkdir creates only one level, which is enough because the storage
						    // root already exists.
						    if(!fileDir.exists())
						    	fileDir.mkdir();		
						    File file =new File(sdCardDir.getAbsolutePath()+"/xinpai/"+filename);    
						    try 
						    {     
								    file.createNewFile();  
								    OutputStream outStream = new FileOutputStream(file); 
								    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
								    outStream.flush();
								    outStream.close();
						    } 
						    catch (FileNotFoundException e)
						    {  
						    	Log.e("msmith","FileNotFoundException");
						    }
						    catch (IOException e)
						    {  
						    	Log.e("msmith","IOException");
						    }
					  }    
							
					}
					return bmpDraw;
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		  return null;
	}
  /**
   * The cache is keyed by the image's URL, not its file name. It holds soft references the VM may
   * clear under memory pressure, which forces a new download. A null return means a background
   * download was started, and every miss starts its own thread.
   */
  public final Drawable loadDrawable(final String fileName,final String imageUrl,final DrawableCallback dc) 
  {
    if (this.cache.containsKey(imageUrl)) 
    {
      SoftReference softReference = (SoftReference)this.cache.get(imageUrl);
      Drawable drawable = (Drawable)softReference.get();
      if (drawable != null) {
        return drawable;
      }
    }
    ImageResultHandler handler = new ImageResultHandler(this,dc,imageUrl);
    ImageLoaderThread dt = new ImageLoaderThread(this,fileName,imageUrl,handler);
    dt.start();
    
    return null;
  }

}
