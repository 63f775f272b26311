/*
 * Wraps a WebPageView configured with exactly one script object, a WebViewJsBridge, whose callback
 * forwards every bridge call to the Listener. Value-returning calls run at once on the calling
 * thread and fall back to "", null or false when no listener is present. The void calls onOpenApp,
 * both onDownload overloads and onClose are posted to the main looper. getSourceId answers with
 * the title from the latest loadUrl. Callers construct the container, attach getView(), call
 * loadUrl, and call destroy when done.
 */
package com.ixtavio.cmn.biz.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixtavio.cmn.biz.webview.callback.JsBridgeCallback;
import com.ixtavio.cmn.biz.webview.callback.WebViewInterceptor;
import com.ixtavio.cmn.biz.webview.jsbridge.WebViewJsBridge;
import com.ixtavio.cmn.biz.webview.ui.WebPageView;

import java.util.HashMap;
import java.util.Map;

public final class WebViewContainer {
   
    private static short[] encodedChars = {6157, 6153, 6168, 6145, 6148};

    /**
     * Null until the first loadUrl; read back by getSourceId.
     */
    private String title;
    private String url;
    /**
     * Created in the constructor on the main looper, so posted callbacks run on the UI thread
     * whichever thread built the container.
     */
    private Handler mainHandler;
    /**
     * Set once by the constructor and may be null, which is why every forwarding method checks it.
     */
    private com.ixtavio.cmn.biz.webview.WebViewContainer.Listener listener;
    private WebPageView webView;
    // Forwards bridge calls to the listener; void calls run on the main thread
    private JsBridgeCallback jsCallback =  new JsBridgeCallback() {
       
      @Override
      public final String getCryptValueByKey(final String content, final String encoding) {
         // "" is the answer when there is no listener; otherwise the listener's result is returned
         // on the bridge's own thread.
         String result = "";
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.getCryptValueByKey(content, encoding);
         }
         return result;
      }
      
      @Override
      public final void onOpenApp(final String first, final String second, final String third, final String fourth, final String fifth) {
         // The arguments are captured as finals for the Runnable. This method returns before the
         // listener runs, and the listener check happens at run time.
         WebViewContainer.this.mainHandler.post(new Runnable() {
               
            @Override
            public final void run() {
               if (WebViewContainer.this.listener != null) {
                        WebViewContainer.this.listener.onOpenApp(first, second, third, fourth, fifth);
                     }
                  }
               });
      }
      
      @Override
      public final double[] getLocation() {
         // Unlike the string methods, the default here is null, so bridge code must handle a
         // missing location.
         double[] result = null;
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.getLocation();
         }
         return result;
      }
      
      @Override
      public final String getReportInfo() {
         String result = "";
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.getReportInfo();
         }
   
         return result;
      }
      
      @Override
      public final String getSourceId() {
         // Returns the title, not the URL, so this is null before the first loadUrl.
         return WebViewContainer.this.title;
      }
     
      @Override
      public final String getMac() {
         String result = "";
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.getMac();
         }
   
         return result;
      }
      
      @Override
      public final boolean handleDeepLink(String target) {
         // false tells the bridge the link was not handled whenever no listener is present.
         boolean result = false;
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.handleDeepLink(target);
         }
         return result;
      }
      
      @Override
      public final void onDownload(final String first, final String second, final String third, final String fourth, final String fifth, final String sixth, final boolean flag) {
         // This seven-argument overload and the five-argument one below both defer to the UI
         // thread and forward the same arguments unchanged.
         WebViewContainer.this.mainHandler.post(new Runnable() {
                
            @Override
               public final void run() {
                  if (WebViewContainer.this.listener != null) {
                     WebViewContainer.this.listener.onDownload(first, second, third, fourth, fifth, sixth, flag);
                  }
   
               }
            });
      }
      
      @Override
      public final String getInstantSdkVersion() {
         String result = "";
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.getInstantSdkVersion();
         }
   
         return result;
      }
      
      @Override
      public final String getAnId() {
         String result = "";
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.getAnId();
         }
   
         return result;
      }
      
      @Override
      public final String getClientKey() {
         String result = "";
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.getClientKey();
         }
   
         return result;
      }
      
      @Override
      public final boolean handleWebLink(String target) {
         boolean result = false;
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.handleWebLink(target);
         }
   
         return result;
      }
      
      @Override
      public final void onClose() {
         // Closing is also deferred to the UI thread, so the listener may act on views there.
         WebViewContainer.this.mainHandler.post(new Runnable() {
                   
                  @Override
                  public final void run() {
                     if (WebViewContainer.this.listener != null) {
                        WebViewContainer.this.listener.onClose();
                  }
   
               }
            });
      }
      
      @Override
      public final void onDownload(final String first, final String second, final String third, final String fourth, final boolean flag) {
         WebViewContainer.this.mainHandler.post(new Runnable() {
            
            @Override
               public final void run() {
                  if (WebViewContainer.this.listener != null) {
                     WebViewContainer.this.listener.onDownload(first, second, third, fourth, flag);
                  }
               }
            });
      }
      
      @Override
      public final boolean handleMarketLink(String action) {
         boolean result = false;
         if (WebViewContainer.this.listener != null) {
            result = WebViewContainer.this.listener.handleMarketLink(action);
         }
   
         return result;
      }
      
      
   };

   public final void loadUrl(String url, String title) {
      this.url = url;
      // The title is stored before loading starts, so getSourceId already answers for this page
      // while it loads.
      this.title = title;
      this.webView.loadUrl(url);
   }

   public final void destroy() {
      // The field is not cleared, so each further destroy call reaches destroyWebView again.
      WebPageView view = this.webView;
      if(view != null) {
         view.destroyWebView();
      }
   }

   public final View getView() {
      // webView is assigned in the constructor, so it is never null here, even after destroy.
      return this.webView.getView();
   }
   public WebViewContainer(Context context, WebViewContainer.Listener listener) {
      this.listener = listener;
      this.mainHandler = new Handler(Looper.getMainLooper());
      Map<String, Object> jsObjects = new HashMap<>();
      // The map holds this single entry, whose key is decoded from the whole five-entry table.
      jsObjects.put(decodeString(0, 5, 6240), new WebViewJsBridge(context, this.jsCallback));
      // The empty anonymous interceptor exists to pass build()'s non-null check, which would
      // otherwise throw.
      WebViewConfig config = new WebViewConfig.Builder().setInterceptor(new WebViewInterceptor() {
            
      }).setJsObjects(jsObjects).build();
      this.webView = new WebPageView(context, config);
    }
    // Decodes a string from the XOR-encoded character table
    private static String decodeString(int i, int i1, int i2){
      char[] ca = new char[i1 - i];
      for (int j = 0; j < ca.length; j++) {
         ca[j] = (char) (encodedChars[i + j] ^ i2);                        
      }                        
      return new String(ca);
    }
   

   /**
    * Adds nothing to JsBridgeCallback, so each forwarded call maps to the same method signature on
    * the listener.
    */
   public static interface Listener extends JsBridgeCallback {
      

   }
}
