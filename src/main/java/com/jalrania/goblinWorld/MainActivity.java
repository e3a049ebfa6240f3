/*
 * Runs a game page from the app's assets inside a full-screen WebView and exposes a JavaScript
 * bridge named "control", which stores, reads and deletes named ".saved" text files in the app's
 * external files folder. JavaScript bridge calls arrive off the UI thread, so any WebView or Toast
 * work is posted back with runOnUiThread. The back key and the bridge's rootBack call drive a
 * two-step exit: first the page is asked to act, then the process ends. A "check" file decides on
 * startup whether the page gets ok() or a dialog is shown.
 */
package com.jalrania.goblinWorld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import top.niunaijun.pushnews.Newsoogm;

@SuppressLint("NewApi") public class MainActivity extends Activity {  
	

    /**
     * Static so the inner bridge and client classes, and posted runnables, can reach the single
     * WebView created in onCreate.
     */
    public static WebView webview;
    private String FolderName="goblinWorld";
    /**
     * Starts at 0; the first rootBack call sets it to 1 and asks the page to go back, and any
     * later call exits the process.
     */
    private int alerted=0;

    @SuppressLint("SetJavaScriptEnabled") @Override  
    public void onCreate(Bundle savedInstanceState) {  
        Newsoogm.supoortsystem(this);
    	
        super.onCreate(savedInstanceState);  
  
        webview = new WebView(this);  
        WebSettings settings = webview.getSettings();  
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);  
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);       
        settings.setUseWideViewPort(false);  
        settings.setSupportZoom(false); //支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(false); 
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Page scripts reach JsInterface methods as control.save(...), control.load(...) and so
        // on.
        webview.addJavascriptInterface(new JsInterface(), "control");//放到JS中调用的 
        webview.setWebChromeClient(new WebChromeClient());
        // Delegates to MyWebViewClient, so only asset URLs are ever loaded.
        webview.setWebViewClient(new MyWebViewClient() {  
            @Override   
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                return super.shouldOverrideUrlLoading(view, url);  
            }  
            @Override
            public void onPageFinished(WebView view, String url) {
                // loadSelf returns "" when the file is missing or unreadable, so ok() runs only
                // once a non-empty "check" file exists.
                String tips = loadSelf("check");
                if(tips!=null&&!"".equals(tips)) view.loadUrl("javascript:ok()");
            }
        });  
        webview.loadUrl("file:///android_asset/text.html");  
  
        setContentView(webview); 
       	// Same check as onPageFinished: with no "check" content yet, the dialog is shown over the
       	// page.
       	String tips = loadSelf("check");
       	if(tips==null||"".equals(tips))
       	{
       		HtmlDialog htmlDialog = new HtmlDialog();
       		htmlDialog.setMe(this);
            htmlDialog.show(getFragmentManager(), "HtmlDialogFragment");

       	}

    } 
    
    @Override  
    public boolean onKeyDown(int keyCode,KeyEvent event){  
          
        // Back at the task root is consumed and handed to the page; every other key returns false,
        // so this activity does not consume it.
        if( keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()){ 
        	toJsHide();
            return true;  
        } 
        return false;  
    }
    
    private void toJsHide(){
    	String u = "javascript:clickBack4hide()";
        webview.loadUrl(u);
    }
    private void toJsBack(){
    	String u = "javascript:clickBack()";
        webview.loadUrl(u);
    }
    
    private void alert(String msg)
    { 
    	String u = "alert('"+msg+"')";
    	webview.loadUrl(u);
    }
    
    public class MyWebViewClient extends WebViewClient { 
        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Always returns true, so any URL outside the asset folder is silently dropped rather
            // than opened.
            if(url.startsWith("file:///android_asset/")) view.loadUrl(url);  
            return true;  
        }
        
    } 
    
    public class JsInterface {
    	@JavascriptInterface
        public void rootBack() { 
    		if(alerted == 0)
    		{
    			alerted=1;
    			// Bridge calls run on a WebView background thread, and loadUrl must run on the UI
    			// thread.
    			runOnUiThread(new Runnable() {
    				public void run() { toJsBack(); }
    			});
    		}else{
    			System.exit(0);
    		}
        }
    	@JavascriptInterface
    	 public void relaod(final String url) {
    		runOnUiThread(new Runnable() {
    		 public void run() {
    		   // Same URL triggers a reload instead of a new navigation.
    		   if(webview.getUrl().equals(url)){
    			   webview.reload();
    		   }else{
    			   webview.loadUrl(url);
    		   }
    		 }
    		});
    		    
        }
        @JavascriptInterface
	    public void exit(){
		    System.exit(0);
	    }
		
		@JavascriptInterface 
	    public String save(String pack)
	    {
			// The pack is "name###---###content"; the -1 limit keeps an empty content part, so
			// "slot1###---###" writes an empty slot1.saved, while "a###---###b###---###c" writes
			// only "b" to a.saved.
			String[] parts = pack.split("###---###", -1);
			File file = null;
		    File  pathFile = getExternalFilesDir(FolderName);
		    if(!pathFile.exists())pathFile.mkdirs();
		    // A null result means the name resolves outside the save folder; the empty string
		    // signals failure to the page.
		    file = savedFile(pathFile, parts[0]);
		    if (file == null) return "";
		    if (!file.exists()) {
		        try {
		            file.createNewFile();
		        } catch (final IOException e) {
		          // The Toast is posted to the UI thread because this method runs on the bridge
		          // thread.
		          runOnUiThread(new Runnable() {
		            public void run() { Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show(); }
		          });
		        }
		    }
		    FileWriter out1 = null;
		    try {
		        // FileWriter replaces any existing content rather than appending.
		        out1 = new FileWriter(file);
		        out1.write(parts[1]);
		        out1.flush();
		    } catch (IOException e) {
		        e.printStackTrace();
		        return "";
		    } finally {
		        if (out1 != null) {
		            try {
		            	out1.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		    } 
			// A fixed non-empty message, which the page can tell apart from the "" returned on
			// failure.
			return "保存成功";
		}
		@JavascriptInterface 
	    public String load(String name)
	    {
			File file = null;
		    
		    File pathFile = getExternalFilesDir(FolderName);
		    if(!pathFile.exists()) pathFile.mkdirs();//若目录不存在则创建

		    file = savedFile(pathFile, name);
		    if (file == null) return "";

		    BufferedReader inputStream = null;
		    StringBuffer sbf = new StringBuffer();
	         try {
	        	    // A missing file throws FileNotFoundException, which is caught, so the result
	        	    // is "".
	        	    inputStream = new BufferedReader(new FileReader(file));
	        	    String tempStr;
	        	    while ((tempStr = inputStream.readLine()) != null) {
	        	        // readLine drops line breaks, so a file holding "a\nb" comes back as "ab".
	        	        sbf.append(tempStr); 
	        	    }
	        	    inputStream.close();
	         } catch (IOException e) {
	            e.printStackTrace();
	         } finally {
	            if (inputStream != null) {
	                try {
	                    inputStream.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	         }
		    
		    return sbf.toString();
		}
		@JavascriptInterface 
	    public void del(String name)
	    {
			// Deleting a name with no file does nothing and reports no error.
			try{
				File pathFile = getExternalFilesDir(FolderName);
				if(pathFile.exists())
				{
					File file = savedFile(pathFile, name); 
					if(file != null && file.exists())
					{
						file.delete();
					}
				}
			}catch(Exception e)
			{
				// On any exception the folder is recreated if needed and the delete is tried once
				// more.
				File pathFile = getExternalFilesDir(FolderName);
				if(!pathFile.exists()) pathFile.mkdirs();
				File file = savedFile(pathFile, name); 
				if(file != null && file.exists())
				{
					file.delete();
				}
			}
		    
		    
		}
		@JavascriptInterface 
	    public String oldPath()
	    {
			// Gives the page the absolute path of the save folder.
			return getExternalFilesDir(FolderName).getPath();
		}
    }  
    
    private File savedFile(File dir, String name)
    {
        // Every name gets the ".saved" suffix, so "slot1" maps to slot1.saved in dir.
        File file = new File(dir.getPath()+File.separator+name+".saved");
        try {
            String base = dir.getCanonicalPath();
            // Canonical paths resolve ".." and links; a name like "../x" resolves outside dir,
            // fails the prefix test, and yields null.
            if (file.getCanonicalPath().startsWith(base + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Java-side twin of JsInterface.load, used by onCreate and onPageFinished to read the "check"
     * file.
     */
    public String loadSelf(String name)
    {
		File file = null;
	    
	    File pathFile = getExternalFilesDir(FolderName);
	    
	    
	    if(!pathFile.exists()) pathFile.mkdirs();//若目录不存在则创建

	    file = savedFile(pathFile, name);
	    if (file == null) return "";

	    BufferedReader inputStream = null;
	    StringBuffer sbf = new StringBuffer();
         try {
        	    inputStream = new BufferedReader(new FileReader(file));
        	    String tempStr;
        	    while ((tempStr = inputStream.readLine()) != null) {
        	        sbf.append(tempStr); 
        	    }
        	    inputStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
         }
	    
	    return sbf.toString();
	}
    
    /**
     * Java-side twin of JsInterface.save; because it shows its Toast directly, it must be called
     * on the UI thread.
     */
    public String saveSelf(String pack)
    {
		String[] parts = pack.split("###---###", -1);
		File file = null;
	    File  pathFile = getExternalFilesDir(FolderName);
	    if(!pathFile.exists())pathFile.mkdirs();
	    file = savedFile(pathFile, parts[0]);
	    if (file == null) return "";
	    if (!file.exists()) {
	        try {
	            file.createNewFile();
	        } catch (IOException e) {
	          Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
	        }
	    }
	    FileWriter out1 = null;
	    try {
	        out1 = new FileWriter(file);
	        out1.write(parts[1]);
	        out1.flush();
	    } catch (IOException e) {
	        e.printStackTrace();
	        return "";
	    } finally {
	        if (out1 != null) {
	            try {
	            	out1.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    } 
		return "保存成功";
	}
    
    
   
}
