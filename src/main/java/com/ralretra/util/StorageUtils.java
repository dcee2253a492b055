/*
 * Keeps one app storage root on external storage and turns shared URIs into file paths. initialize
 * builds the root under a class lock, moves older app folders into it, creates its subfolders and
 * only then publishes rootPath. getRootPath runs initialize lazily, and resolvePath and
 * saveBitmapToFile build paths on that root. getFilePathFromUri picks a lookup by URI authority
 * and scheme, handing content queries to queryDataColumn.
 */
package com.ralretra.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.mjsip.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {
   
    /**
     * Volatile so the unlocked null check in getRootPath sees a root published inside the lock; it
     * is set only after the folders are made, and initialize checks it again under the lock so
     * setup runs once.
     */
    private static volatile String rootPath;
    
    private static String fallbackPath;

    public static void initialize(Context context) {
    	synchronized( StorageUtils.class )
    	{
    		if( rootPath == null )
    		{
    			String mountPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    			String path = context.getString(R.string.app_name);
    			// With app name "X" and storage at "/storage/emulated/0", root is
    			// "/storage/emulated/0/.X/", a hidden folder.
    			String root = mountPath + "/." + path + "/";
    			fallbackPath = "/sdcard/" + path + "/";
    		    Log.d("StorageUtils created file path: " + root);      
    		    // The /sdcard folder is tried first; the second call only renames the visible
    		    // "<storage>/X/" folder if the root still does not exist after the first call.
    		    migrateFolder(root, fallbackPath);
    		    migrateFolder(root, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path+ "/");
    	        // mkdir creates one level only, so these need the root to exist; failures are only
    	        // logged.
    	        ensureDirectory(root + "avatars/");
    	        ensureDirectory(root + "temp/");
    	        ensureDirectory(root + "attachments/");
    	        ensureDirectory(root + "attachments/");
    	        rootPath = root;
    		}
    	}
    }

    /**
     * Returns whether the path exists afterwards, which is also true when a plain file already has
     * that name.
     */
    private static boolean ensureDirectory(String path)
    {
        boolean retVal = true;

        File file = new File( path );

        if( ! file.exists() ){
            file.mkdir();
        }

        retVal = file.exists();

        Log.d("StorageUtils File: " + path + " exists: " + retVal);
        return retVal;
    }

    /**
     * Returns true only if this call made or renamed the folder; an existing new folder leaves the
     * old one untouched and returns false.
     */
    private static boolean migrateFolder(String newPath, String oldPath)
    {
        boolean retVal = false;

        File newDir = new File(newPath);
        File oldDir = new File(oldPath);
        if( ! newDir.exists() ){
        	if( ! oldDir.exists() ){
        		retVal = newDir.mkdir();
        	} else {
        		retVal = oldDir.renameTo(newDir);
        		if (!retVal)	{
        			Log.d("StorageUtils old folder path: " + oldDir.getAbsolutePath() + " new folder path: " + newDir.getAbsolutePath() + " . Can't rename: files are probably on different partition");
        		}
        	}
        }
        Log.d("StorageUtils File: " + newDir.getAbsolutePath() + " exists: " + newDir.exists());
        return retVal;
    }

    public static boolean deleteFile(String path)
    {
        File destFile = new File(path);
        return destFile.delete();
    }

    /**
     * The root ends with a slash, so value is a relative name such as "temp/a.png".
     */
    public static String resolvePath( String value )
    {
        return getRootPath() + value;
    }

    public static String getRootPath()
    {
        if( rootPath == null )
        {
            initialize( VippieApplication.getAppContext() );
        }
        return rootPath;
    }
    /**
     * A missing source is first created empty, so the destination ends up empty; the destination
     * is overwritten, and the loop copies 1024-byte chunks until read returns -1 at the end.
     */
    public static void copyFile(File in, File out) throws IOException 
    {   
    	 
      InputStream fis = null;
      OutputStream fos = null;
      
      if(!in.exists())
          in.createNewFile();
      try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
        } 
    }


    /**
     * Writes a PNG into the root's temp folder, replacing any file of that name; errors are
     * logged, not thrown. The quality value does not matter for PNG.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String filename){
        FileOutputStream outputStream = null;
        try
        {
            String filepath = new StringBuilder(getRootPath()).append("temp/").append(filename).toString();
            outputStream = new FileOutputStream(filepath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            File file = new File(filepath);
            boolean retVal = file.exists();
            Log.d("StorageUtils saveBitmapToFile file exists: " + retVal);

        } catch (Exception e){
            Log.d("StorageUtils saveBitmapToFile failed " + e);
        } finally {
            try{
                if(outputStream!=null)
                    outputStream.close();
            } catch (IOException e)
            {
                Log.d("StorageUtils saveBitmapToFile close outputStream failed " + e);
            }
        }
    }
    
    /**
     * Returns null for anything not matched: document URIs from other providers, non-primary
     * storage volumes, unknown media types and schemes other than content or file.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
    	String result = null;
    	   if (Build.VERSION.SDK_INT>=19 && DocumentsContract.isDocumentUri(context, uri)) {
    	    if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
    	     String docId = DocumentsContract.getDocumentId(uri);
    	     String[] split = docId.split(":");
    	     String type = split[0];

    	     // A document id "primary:Download/a.pdf" becomes "<storage>/Download/a.pdf".
    	     if ("primary".equalsIgnoreCase(type)) {
    	      // external storage
    	      result = Environment.getExternalStorageDirectory() + "/" + split[1];
    	     }
    	     
    	    }
    	    else 
    	    	if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
    	     String docId = DocumentsContract.getDocumentId(uri);
    	     // docId must be numeric; otherwise Long.valueOf throws NumberFormatException and the
    	     // result stays null.
    	     try {
    	      Uri download_uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
    	      result = queryDataColumn(context, download_uri, null, null);
    	     } catch (NumberFormatException e) {
    	      Log.d("StorageUtils getFilePathFromUri non-numeric document id " + e);
    	     }
    	    }
    	    else 
    	    	if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
    	     String docId = DocumentsContract.getDocumentId(uri);
    	     String[] split = docId.split(":");
    	     String type = split[0];
    	     Uri image_uri = null;
    	     if ("image".equals(type)) {
    	      image_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    	     }
    	     else if ("video".equals(type)) {
    	      image_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    	     }
    	     else if ("audio".equals(type)) {
    	      image_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    	     }

    	     // For id "image:42" this selects the row whose _id is 42 in the images table.
    	     String selection = "_id=?";
    	     String[] selectionArgs = new String[] {
    	       split[1]
    	     };

    	     if (image_uri != null) {
    	      result = queryDataColumn(context, image_uri, selection, selectionArgs);
    	     }
    	    }
    	   }
    	   else if ("content".equalsIgnoreCase(uri.getScheme())) {
    	    if ("com.google.android.apps.photos.content".equals(uri.getAuthority())){
    	     // This authority is answered with the URI's last path segment rather than a query.
    	     result = uri.getLastPathSegment();
    	    }
    	    else {
    	     result = queryDataColumn(context, uri, null, null);
    	    }
    	   }
    	   else if ("file".equalsIgnoreCase(uri.getScheme())) {
    	    result =  uri.getPath();
    	   }

    	   return result;
    	}
    
	       /**
    	* Find actual file from content uri
    	*/
    	private static String queryDataColumn(Context context, Uri uri, String selection,
    	                       String[] selectionArgs) {
    	 // Asks only for the DATA column and returns it from the first row, or null when the query
    	 // gives no cursor or no rows; the cursor is closed on every path, and a missing column
    	 // throws from getColumnIndexOrThrow.
    	 Cursor cursor = null;
    	 final String column = MediaStore.Images.Media.DATA;
    	 String[] projection = {
    	 column
    	 };

    	 try {
    	 cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
    	 if (cursor == null) {
    	 return null;
    	 }
    	 if (!cursor.moveToFirst()) {
    	 return null;
    	 }
    	 int index = cursor.getColumnIndexOrThrow(column);
    	 return cursor.getString(index);
    	 } finally {
    	 if (cursor != null) {
    	 cursor.close();
    	 }
    	 }
    	}
    
}
