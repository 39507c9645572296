/*
 * Copies app assets to the file system and counts asset files, both through the AssetManager of
 * Warrior.context. CopyAssets trims the paths and hands them to copyFileInFolder, which walks the
 * asset tree recursively, creating each destination folder and streaming each file through
 * copyFile; CopyAsset copies a single file. GetFileCount resets the static fileCount_ and
 * GetFileCountInternal adds to it while recursing, so the result holds only for the path of the
 * latest call.
 */
package com;

import android.content.res.AssetManager;
import android.util.Log;

import com.talviria.Warrior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XDFile{
	static final String Tag = "XDFile";
	static int fileCount_ = 0;
	public static void CopyAssets(String pathFrom, String pathTo){	
		
		// Asset paths are relative to the assets root, and children are joined with "/" later, so
		// both the prefix and any trailing slash are removed; e.g. "assets/UI/" becomes "UI".
		if(pathFrom.startsWith("assets/") ){
			pathFrom = pathFrom.substring("assets/".length());
		}
		if(pathFrom.endsWith("/") ){
			pathFrom = pathFrom.substring(0,pathFrom.length()-1);
		}
		if(pathTo.endsWith("/") ){
			pathTo = pathTo.substring(0,pathTo.length()-1);
		}
		Log.i("copyAssets","pathF:"+pathFrom+" pathT:"+pathTo);
		
		copyFileInFolder(pathFrom,pathTo);
	}
	 
	public static void CopyAsset(String pathFrom, String pathTo){	
		// Unlike CopyAssets, only the "assets/" prefix is removed, and pathTo must name the
		// destination file itself.
		if(pathFrom.startsWith("assets/") ){
			pathFrom = pathFrom.substring("assets/".length());
		}	
		
		Log.i("copyAsset","pathF:"+pathFrom+" pathT:"+pathTo);	
		
        AssetManager assetManager = Warrior.context.getAssets();
        try {
            InputStream in = assetManager.open(pathFrom);
            File outFile = new File(pathTo);
						
            FileOutputStream out = new FileOutputStream(outFile);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch(IOException e) {
            e.printStackTrace();
        }	
	}
	
	private static void copyFileInFolder(final String pathFrom, final String pathTo){
		File toFolder = new File(pathTo);
		// mkdir creates only the last level, so the parent of pathTo must already exist; nested
		// folders work because recursion creates each level before its children.
		if(toFolder.exists() == false){
			toFolder.mkdir();
		}
		
        AssetManager assetManager = Warrior.context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(pathFrom);
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for(String filename : files) {
            try	{
            	Log.i("CopyAssets",filename);
            	// A name containing a dot is copied as a file and any other name is recursed into
            	// as a folder; e.g. "bg.png" is copied, while "fonts" becomes pathFrom/fonts and
            	// pathTo/fonts.
            	if(filename.indexOf('.') > -1){
	                InputStream in = assetManager.open(pathFrom +"/"+filename);
	                File outFile = new File(pathTo, filename);				
	                OutputStream out = new FileOutputStream(outFile);
	                copyFile(in, out);
	                in.close();
	                out.flush();
	                out.close();		
            	}else{
            		Log.i("copyAssets","???????????????"+filename);
            		copyFileInFolder(pathFrom +"/"+filename, pathTo+"/"+filename);
            	}
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
    	}
	}
	
    private static void copyFile(InputStream in, OutputStream out) throws IOException{
        // Copies in 1 MiB chunks until read returns -1 at end of stream; the callers close both
        // streams.
        byte[] buffer = new byte[1024*1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }
    
    public static int GetFileCount(String path){
    	Log.i(Tag,"Call From C Java Static Method getFileCount");
    	// The counter is reset each call because the recursive helper only ever increments it.
    	fileCount_ = 0;
    	
        AssetManager assetManager = Warrior.context.getAssets();
        
        GetFileCountInternal(path,assetManager);
        return fileCount_;
    }
     
    private static void GetFileCountInternal(String path, AssetManager manager)    
    {
    	try 
    	{
    		String[] list = manager.list(path);
    		// list gives an empty array for a plain file or a missing path, so those add nothing.
    		if (list.length > 0) // 说明是一个文件夹
    		{    					
    			// 循环获取路径下的所有文件
    			for (String fileName : list)
    			{
    				// Here only a dot after the first character counts as a file: "bg.png" counts,
    				// while ".hidden" and "sounds" are descended into.
    				if(fileName.indexOf(".") > 0){
    					fileCount_++;
    					Log.i(Tag,fileName);
    				}else{
					 	String fullFileName = fileName;
			            // At the root ("" or "/"), child names are used as they are, which avoids
			            // a leading slash.
			            if(!("".equals(path) || "/".equals(path))){
			            	fullFileName = path + "/" + fileName;
			            }
    					GetFileCountInternal(fullFileName,manager);
    				}		
    			}
    		}			
    	}catch(IOException e) {
    		e.printStackTrace();
    	}
    }
}
