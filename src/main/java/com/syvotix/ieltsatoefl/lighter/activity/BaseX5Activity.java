/*
 * Hosts a web page in an X5WebView that fills the title bar's container and loads the url passed
 * in mBundle. onCreate defers building the web view by posting MSG_INIT_UI to mTestHandler, which
 * calls init after 10 ms. Pages can call the JavaScript object translation to look up a word; the
 * result appears in a popup whose checkbox posts it to the server as a new word. Back steps
 * through web history first, onNewIntent reloads with a new url, and onDestroy drops pending
 * messages and destroys the web view.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.interfaces.UITranslate;
import com.syvotix.ieltsatoefl.model.Translation;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.RequestTranslate;
import com.syvotix.ieltsatoefl.util.PopupWindowHelper;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.util.X5WebView;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class BaseX5Activity extends BaseWithTitle_A {
    private boolean mNeedTestPage = false;
    private final int mUrlStartNum = 0;
    private int mCurrentUrl = mUrlStartNum;
    private String mIntentUrl;
    private X5WebView mWebView;
    private String titlestring;
    CheckBox storeOr;
    private PopupWindowHelper popupWindowHelper;
    Translation mTranslation;
    public static final int MSG_OPEN_TEST_URL = 0;
    public static final int MSG_INIT_UI = 1;

    /**
     * Created on the UI thread with the activity, so messages run there: MSG_INIT_UI builds the
     * web view, and MSG_OPEN_TEST_URL loads a numbered local page and advances mCurrentUrl, but
     * only when mNeedTestPage is true.
     */
    private Handler mTestHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            switch ( msg.what )
            {
                case MSG_OPEN_TEST_URL:
                    if ( !mNeedTestPage )
                    {
                        return;
                    }

                    // With mCurrentUrl at 0 the first page is 0.html, then 1.html, and so on.
                    String testUrl = "file:///sdcard/outputHtml/html/"
                            + Integer.toString( mCurrentUrl ) + ".html";
                    if ( mWebView != null )
                    {
                        mWebView.loadUrl( testUrl );
                    }

                    mCurrentUrl++;
                    break;
                case MSG_INIT_UI:
                    init();
                    break;
            }
            super.handleMessage( msg );
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        getWindow().setFormat( PixelFormat.TRANSLUCENT );
        // Read once here; init loads it, and onNewIntent may replace it later.
        mIntentUrl = mBundle.getString( "url" );
        try
        {
            getWindow().setFlags( android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
        }
        catch ( Exception e )
        { }

        // The web view is built from the handler rather than here, so it joins mFrameLayout after
        // onCreate returns; until then mWebView is null, which the checks in onKeyDown,
        // onNewIntent and onDestroy allow for.
        mTestHandler.sendEmptyMessageDelayed( MSG_INIT_UI, 10 );
    }

    @Override
    protected int getLayout( ) {
        // Returning 0 tells BaseWithTitle_A to inflate nothing, which leaves the container free
        // for the web view that init adds.
        return 0;
    }

    @Override
    protected void settitlebar( ) {
        // Bundle.getInt yields 0 when the key is absent or holds a non-int, so a string title
        // under the same key falls through to the text branch; an empty string leaves the title
        // unchanged.
        int resTitle=mBundle.getInt( "titleweb" );
        if (0!=resTitle)
            title.setText( resTitle );
        else
        {
           if (!TextUtils.isEmpty( titlestring = mBundle.getString( "titleweb" ) ))
               title.setText( titlestring );
        }

    }


    /**
     * Builds the popup text from the query, plus basic's phonetic and explains when basic is
     * present, plus the web list's toString; a null basic or empty web list just drops that part,
     * so a bare result shows the word with empty brackets.
     */
    private void showPopupWindow( Translation translation ) {
        View popView = LayoutInflater.from( this ).inflate( R.layout.popupwindow_translate, null );
        popupWindowHelper = new PopupWindowHelper( popView );
        TextView key = ( TextView ) popView.findViewById( R.id.key );
        Translation.BasicBean basicBean = translation.basic;
        List< Translation.WebBean > webBeanList = new ArrayList<>();
        if ( translation.web != null )
            webBeanList.addAll( translation.web );
        key.setText( translation.query + "：[" + ( basicBean != null ? basicBean.phonetic : "" ) + "]" );
        TextView translatio = ( TextView ) popView.findViewById( R.id.translation );
        translatio.setText( ( basicBean != null ? "翻译:" + basicBean.explains : "" ) + ( webBeanList.size() < 1 ? "" : "\n网络翻译:" + webBeanList.toString() ) );
        popupWindowHelper.showAtLocation( popView, Gravity.CENTER, 0, 0 );
        // The checkbox rebuilds the text from mTranslation, which the translate callback sets
        // right after this method returns, so a later click sees this same result.
        storeOr = ( CheckBox ) popView.findViewById( R.id.storeOr );
        storeOr.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                List< Translation.WebBean > webBeanList = new ArrayList<>();
                if ( mTranslation.web != null )
                    webBeanList.addAll( mTranslation.web );
                Translation.BasicBean basicBean = mTranslation.basic;
                String old = "" + ( null != basicBean ? "翻译:" + basicBean.explains : "" ) + ( webBeanList.size() > 0 ? ( "网络翻译:" + webBeanList.toString() ) : "" );
                CheckBox cb = ( CheckBox ) v;
                // With neither basic nor web entries the content is empty, so the box is unchecked
                // again and a toast appears; unchecking a box that has content sends no request.
                if ( TextUtils.isEmpty( old ) )
                {
                    cb.setChecked( false );
                    Toast.makeText( BaseX5Activity.this, R.string.noTranslation, Toast.LENGTH_SHORT ).show();
                }
                else
                {
                    // Seconds since the epoch plus MyApp.TIMEfromServer; the Auth digest and the
                    // AuthTime field are both built from this one value.
                    String u = String.valueOf( System.currentTimeMillis( ) / 1000 + MyApp.TIMEfromServer );
                    if ( cb.isChecked() )
                    {
                        String url = "http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=CreateNewWords&UID=" + MyApp.uc_Uid;
                        RequestParams params = new RequestParams();
                        params.put( "Content", old );
                        params.put( "Title", mTranslation.query );
                        // Auth is the uppercased result of MD5.getMessageDigest over a fixed
                        // prefix joined to u, and AuthTime is u passed through U_Des.enciphertime.
                        url = (url +
                        "&Auth="
                                + MD5.getMessageDigest( ( "VerifyType" + u ).getBytes() ).toUpperCase() +
                        "&AuthTime="
                                + U_Des.enciphertime( u ));
                        HttpUtil.post( url, params, new CallbackForasynchttp( ) {
                            @Override
                            protected void onFailur( ) {
                                Toast.makeText( BaseX5Activity.this, R.string.makeorderfailed, Toast.LENGTH_SHORT ).show();
                                popupWindowHelper.dismiss();
                            }

                            @Override
                            protected Class getType( ) {
                                return null;
                            }

                            @Override
                            protected void onNullData( ) {

                            }

                            @Override
                            protected void onSucceedString( String data ) {
                                Toast.makeText( BaseX5Activity.this, android.R.string.ok, Toast.LENGTH_SHORT ).show();

                            }

                            @Override
                            protected void onMinusEight( ) {
                                Toast.makeText( BaseX5Activity.this, R.string.cannotagain, Toast.LENGTH_SHORT ).show();
                                popupWindowHelper.dismiss();
                            }
                        } );
                    }
                }
            }
        } );
    }

    private void init( ) {
        // Built in code and added to mFrameLayout at full size, since getLayout supplies no
        // content view.
        mWebView = new X5WebView( this, null );
        mFrameLayout.addView( mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        mWebView.setWebViewClient( new WebViewClient( ) {
            // Returning false lets the web view load each clicked link itself instead of handing
            // it to another app.
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                return false;
            }
        } );
        mWebView.setWebChromeClient( new WebChromeClient( ) {
            View myNormalView;
            View myVideoView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public boolean onJsAlert( WebView arg0, String arg1, String arg2, JsResult arg3 ) {
                return super.onJsAlert( null, "", "", null );
            }
        } );
        // Exposes Translations to page scripts under the name translation, before the page loads,
        // so the first page can already use it.
        mWebView.addJavascriptInterface( new Translations( ), "translation" );
        mWebView.loadUrl( mIntentUrl );
        U_Log.e( "x5intentUrl", mIntentUrl );
        // Creates the cookie sync manager and syncs once after the load has started.
        CookieSyncManager.createInstance( this );
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back goes to the previous page while the web view has history; otherwise it falls to the
        // normal back handling.
        if ( ( keyCode == KeyEvent.KEYCODE_BACK ) )
        {
            if ( mWebView != null && mWebView.canGoBack() )
            {
                mWebView.goBack();
                return true;
            }
            else
            {
                return super.onKeyDown( keyCode, event );
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        if ( resultCode == Activity.RESULT_OK )
        {
            switch ( requestCode )
            {
                case 0:
                    // Request code 0 hands the picked Uri, or null when no intent came back, to
                    // uploadFile and then clears it, so the callback gets only one answer.
                    if ( uploadFile == null )
                    {
                        break;
                    }
                    Uri result = intent == null ? null : intent.getData();
                    uploadFile.onReceiveValue( result );
                    uploadFile = null;
                    break;
                default:
                    break;
            }
        }
        else if ( resultCode == Activity.RESULT_CANCELED )
        {
            // A cancelled pick still answers the pending callback with null and then clears it.
            if ( uploadFile != null )
            {
                uploadFile.onReceiveValue( null );
                uploadFile = null;
            }
        }
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        // The url extra is read only when the web view exists; an empty or missing extra keeps the
        // current page.
        if ( mWebView != null && !TextUtils.isEmpty( mIntentUrl = intent.getStringExtra( "url" ) ) )
        {
            mWebView.loadUrl( mIntentUrl );
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages stops a queued MSG_INIT_UI from building a web view after the
        // screen is gone.
        if ( mTestHandler != null )
            mTestHandler.removeCallbacksAndMessages( null );
        if ( mWebView != null )
            mWebView.destroy();
        super.onDestroy();
    }

    /**
     * 支持上传文件的回调
     */
    private ValueCallback<Uri> uploadFile;

    class Translations {

        @JavascriptInterface
        public void translate(String word) {
            if (TextUtils.isEmpty(word.trim()))
                return;
            RequestTranslate.translate(word.replace(" ", "%20"), new UITranslate() {
                @Override
                public void showTranslation(Translation t) {
                    showPopupWindow( t );
                    mTranslation = t;
                }

                @Override
                public void translateErrs() {
                    Toast.makeText( BaseX5Activity.this, R.string.makeorderfailed, Toast.LENGTH_SHORT ).show();

                }
            } );
        }
    }
}
