/*
 * Drives a sign-in and payment flow shown in a WebView overlay and reports each result to
 * registered callBackListener objects as a JSON string. auth and pay set payType (1 sign-in, 2
 * payment), build a query string into currentUrl and open the overlay, while getProducts fetches
 * over HTTP and answers through ProductsHandler. Raw responses passed to signInCallback or
 * paymentCallback are reshaped into a retCode/errorMessage/data object, the returned session keys
 * go to shared preferences, and the overlay is removed. Back and close taps route through pageBack
 * and exitGameDialog, which refuse on the payment-result page.
 */
package com.ixvanex.android.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.android.payment.common.CommonEncryption;
import com.ixvanex.android.payment.common.Util;
import com.ixvanex.android.payment.http.ErrorMessage;
import com.ixvanex.android.payment.http.Request;
import com.ixvanex.android.payment.webview.AndroidBridge;
import com.ixvanex.android.payment.webview.CreateWebView;
import com.ixvanex.android.payment.webview.WebViewChrome;
import com.ixvanex.android.payment.webview.WebViewClientClass;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment{

    private final static String logTag = Payment.class.getSimpleName();
    /**
     * Static, so setTestMode changes it for every instance; URLs are built from it when a flow
     * starts, so switch it before auth, pay or getProducts.
     */
    private static String baseUrl =  "https://store-m.payment.example";
    private static String userCertificationPath =  "/userCertificationMain.do";
    private static String productLookupPath =  "/fulleText/productLookup.do";
    private static String paymentRequestPath =  "/paymentRequest/paymentRequest.do";

    /**
     * Non-null while the overlay is shown; both removal runnables set it back to null, which is
     * what makes them run only once.
     */
    LinearLayout overlayLayout = null;
    /**
     * Read by status(); close and closeOverlay clear it at once, before the UI thread has actually
     * removed the overlay.
     */
    private boolean opened = false;
    private String currentUrl = "";
    private Activity activity;
    private LinearLayout closeButton;
    private LinearLayout backButton;
    WebView webView;

    TextView titleView;
    private ProgressBar progressBar;
    
    /**
     * Holds the most recently constructed Payment; the close paths and the JavaScript bridge use
     * it, so with two instances they act on the last one.
     */
    static Payment instance;

    /**
     * Raw list holding callBackListener objects; a listener added twice is notified twice, and
     * removal drops only the first match.
     */
    private final List listeners = new LinkedList();

    // 1 로그인(auth), 2 결제(pay)
    int payType;

    /**
     * retCode, errorMessage, data 형식의 결과 json 생성
     */
    static String buildResultJson(Object t, String retCode, String errorMessage) {
    	// Stays empty if a JSONException is thrown, so callers can receive an empty string instead
    	// of JSON.
    	String data ="";
    	
    	JSONObject jo = new JSONObject();
    	
    	try {
    		
    		// 기본 정보
			jo.put("retCode", retCode);
	    	// A null or empty message is replaced with the ErrorMessage text for retCode, so
	    	// listeners get a message even when the server sent none.
	    	if ( errorMessage != null && !errorMessage.equals("") ) {
	    		jo.put("errorMessage", errorMessage);
	    	} else { // 메시지가 없으면 코드에 맞는 메시지 표시
	    		ErrorMessage em = new ErrorMessage();
	    		jo.put("errorMessage", em.getMessage(retCode));
	    	}
	    	
	    	// 데이터
	    	if ( t != null ) {
	    		jo.put("data", t);
	    	}
	    	else {
	    		// Absent data becomes an empty string, so listeners see an empty data key rather
	    		// than none.
	    		jo.put("data", "");
	    	}
	    	
	    	data = jo.toString();
    	} catch ( JSONException e ) {
    	}
    	
    	return data;
    }

    /**
     * Created during field initialisation through Handler's default constructor, so it binds to
     * the looper of the thread constructing Payment and product results arrive on that thread.
     */
    private Handler handler = new ProductsHandler( this );

    public Payment(Activity activity) {
        this.activity = activity;
        instance = this;
        // Starts from the base URL current at construction; auth, pay and getProducts each replace
        // it.
        currentUrl = baseUrl;

        new Util( activity );
    }

    /**
     * 로그인 callback json의 data 항목 파싱
     * @param data
     * @return
     */
    private String parseSignInResponse(String data) {

        // Declared outside the try so a failure part-way still reports the code and message parsed
        // before it.
        String retCode = "";
        String errorMsg = "";

        JSONObject json;
        JSONObject jsonData = null;
        try {

            json = new JSONObject( data );
            // The numeric code is zero-padded to four digits: 1 becomes "0001", 1234 stays "1234".
            retCode = String.format("%04d", json.getInt("code"));
            errorMsg = json.getString("message");

            jsonData = json.getJSONObject("data");

            String userId = jsonData.getString("custId"); //사용자키 값
            String money = jsonData.getString("amount"); //사용가능 금액
            String safeMoney = jsonData.getString("safeAmount"); //적립금 사용가능 금액
            // certNo and birthSex are not returned, but getString still makes their absence fail
            // the whole parse.
            String certNo = jsonData.getString("certNo"); //본인인증 여부
            String birthSex = jsonData.getString("birthSex");//생년월일/성별
            String encUserId = jsonData.getString("encUserId"); // 인증키

		/*
		 * 세션 정보 저장, 1차 인증 용
		 */
            saveUserSession(
                    jsonData.getString("serial1"),
                    jsonData.getString("serial2"),
                    encUserId
            );

            // 결과 정보 설정
            jsonData = new JSONObject();

            // The reply renames custId to userKey and amount to cashAmount; the session keys are
            // stored instead of being returned.
            jsonData.put("userKey", userId);
            jsonData.put("cashAmount", money);
            jsonData.put("safeAmount", safeMoney);
        } catch (JSONException e) {
            // Every read precedes the session write, so any missing field leaves the stored
            // session unchanged and yields empty data.
            return buildResultJson( null, retCode, errorMsg );
        }
        // 결과 정보 설정
        return buildResultJson( jsonData, retCode, errorMsg );
    }

    private String parsePaymentResponse(String data) {
        String retCode = "";
        String errorMsg = "";

        Log.e(logTag, " data received");

        JSONObject json;
        JSONObject jsonData = null;
        try {

            json = new JSONObject( data );
            retCode = String.format("%04d", json.getInt("code"));
            errorMsg = json.getString("message");

            jsonData = json.getJSONObject("data");

            // controlCode, both amounts and the three session keys are all required; one missing
            // skips the session write and yields empty data.
            String controlCode = jsonData.getString("controlCode"); //문상관리코드
            String cashAmount = jsonData.getString("amount"); //캐쉬구매금액
            String safeAmount = jsonData.getString("safeAmount"); //적립금 구매금액
            String encUserId = jsonData.getString("encUserId"); // 인증키
            String serial1 = jsonData.getString("serial1");
            String serial2 = jsonData.getString("serial2");

            // Empty amounts are reported as "0", e.g. amount "" and safeAmount "500" give
            // cashAmount "0" and safeAmount "500".
            cashAmount = cashAmount.equals("") ? "0" : cashAmount ;
            safeAmount = safeAmount.equals("") ? "0" : safeAmount ;

            saveUserSession( serial1, serial2, encUserId );

            jsonData = new JSONObject();

            jsonData.put("controlCode", controlCode);
            jsonData.put("cashAmount", cashAmount);
            jsonData.put("safeAmount", safeAmount);
        } catch (JSONException e) {
            return buildResultJson( null, retCode, errorMsg );
        }
        // 결과 정보 설정
        return buildResultJson( jsonData, retCode, errorMsg );
    }

    /**
     * Listeners must not be added or removed from inside a callback, since dispatchCallback is
     * iterating this same list.
     */
    public void addcallBackListener( final callBackListener listener ){
        this.listeners.add(listener);
    }

    /**
     * Sends {"status": status} as a type-8 callback, or an empty string if building the JSON
     * fails.
     */
    public void alertStatusJSON( String status )
    {
        String json = "";

        try {
            JSONObject jo
                    = new JSONObject();

            jo.put("status", status);
            json = jo.toString();
        } catch ( JSONException e ) {
        }

        dispatchCallback(8, json);
    }

    public void auth(String exSubCpCode) {
        // Set before the overlay opens, because back and close handling branch on it.
        payType = 1;
        StringBuilder url = new StringBuilder();
        try {
            // An exception while encoding is swallowed, and whatever was appended before it is
            // still sent.
            url.append(Request.makeParam("exSubCpCode", exSubCpCode));
            url.append("&");
            url.append(Request.makeParam("deviceInfo",
                    Build.SERIAL));
            url.append("&");
            url.append(Request.makeParam("location", "InApp"));
        } catch (Exception e) {
        }
        String param = url.toString();
        this.currentUrl = baseUrl  + userCertificationPath + "?" + param ;
        this.openWebView();
    }

    /**
     * WebView 호출
     */
    private void openWebView() {

        // Listeners hear the open callback before the views exist.
        dispatchCallback(5, "");
        opened = true;

        // Each open builds a fresh WebView and overlay and replaces the references held in the
        // fields.
        CreateWebView cw = new CreateWebView(activity);
        overlayLayout = cw.buildLayout();
        webView = cw.getWebView();
        titleView = cw.getTitleView();
        progressBar = cw.getProgressBar();
        backButton = cw.getBackButtonLayout();
        closeButton = cw.getCloseButtonLayout();

        final WebSettings webSettings = webView.getSettings();

        final WebViewChrome webviewChrome
                = new WebViewChrome( activity, this, progressBar );

        final WebViewClientClass webviewClient
                = new WebViewClientClass( activity, this, webView );

        webView.setWebChromeClient( webviewChrome );
        webView.setWebViewClient( webviewClient );
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Page scripts reach an AndroidBridge over the static instance under the name
        // cland_bridge, which needs JavaScript enabled as above.
        webView.addJavascriptInterface( new AndroidBridge( instance ), "cland_bridge" );
        webView.loadUrl( currentUrl );

        // Background taps are swallowed, back goes to pageBack and close follows the payType
        // policy.
        overlayLayout.setOnClickListener( new NoOpClickListener( this ) );
        backButton.setOnClickListener( new BackClickListener( this ) );
        closeButton.setOnClickListener( new CloseClickListener( this ) );

    }

    /**
     * Unlike closeOverlay, the runnable posted here also fires the type-6 close callback.
     */
    public void close() {

        opened = false;
        activity.runOnUiThread( new CloseWebViewRunnable( this ));
    }

    /**
     * Calls the method matching type on each non-null listener in registration order, on the
     * caller's thread; other types, such as 4, reach nobody.
     */
    void dispatchCallback(int type, String data)
    {
        for ( final Object listener : listeners ) {
            if ( listener != null ) {
                switch ( type ) {
                    case 1: // 로그인
                        ((callBackListener) listener).signInCallBack(data);
                        break;
                    case 2: // 상품정보
                        ((callBackListener) listener).productsCallBack(data);
                        break;
                    case 3: // 결제
                        ((callBackListener) listener).paymentCallBack(data);
                        break;
                    case 6: // 닫기
                        ((callBackListener) listener).closeCallBack(data);
                        break;
                    case 5: // 열기
                        ((callBackListener) listener).openCallBack();
                        break;
                    case 8: // 알림 상태
                        ((callBackListener) listener).alertStatusCallBack(data);
                        break;
                    case 7: // 히스토리
                        ((callBackListener) listener).historyCallBack(data);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Refused on the payment-result page; otherwise sign-in closes at once, and payment asks
     * first, closing only on the positive button.
     */
    public void exitGameDialog() {
        if( isPaymentCompleted() ) {
            return;
        }

        if(payType == 1) {
            instance.close();
        } else if(payType == 2) {
            AlertDialog.Builder alert = new AlertDialog.Builder( activity );

            alert.setIcon( android.R.drawable.ic_dialog_alert );
            alert.setTitle( "결제취소" );
            alert.setMessage( "결제를 취소하시겠습니까?" );
            alert.setPositiveButton( "네", new CancelPaymentListener( this ) );
            // A null listener just dismisses the dialog and leaves the payment page open.
            alert.setNegativeButton( "아니오", null );
            alert.show();
        }
    }

    public void getProducts(String exSubCpCode) {
        // The encoded param goes to Request while the URL itself embeds the raw code; the reply
        // reaches listeners through handler as a type-2 callback.
        String param = "";
        param += Request.makeParam("exSubCpCode", exSubCpCode);
        this.currentUrl = baseUrl  + productLookupPath + "?exSubCpCode=" + exSubCpCode;
        Request http = new Request( activity ) ;
        http.getData( currentUrl, param, handler );
    }

    /**
     * True only when all three stored session values are non-empty; logout makes it false by
     * writing empty strings.
     */
    public boolean isLogin() {
        String serial1 = getSerial1();
        String serial2 = getSerial2();
        String encUserId = getEncUserId();

        if( serial1.equals( "" ) || serial2.equals( "" ) || encUserId.equals( "" ) ) {
            return false;
        }

        return true;
    }

    public void logout() {
        saveUserSession("", "", "");
    }

    public void pageBack() {

        // Back is refused on the payment-result page and on any URL containing cmd=step2, each
        // with a toast.
        if( isPaymentCompleted() ) {
            return;
        }

        boolean back_able = true;

        if( webView != null ) {
            String tmp;

            tmp = webView.getUrl();

            if( tmp != null ) {
                if( tmp.contains( "cmd=step2" ) ) {
                    Toast.makeText(activity, "현재 페이지는 뒤로 가실수 없습니다.", Toast.LENGTH_SHORT ).show();
                    back_able = false;
                }
            }
        }

        if(! back_able) {
            return;
        }

        // After a step back, the current index of a fresh back-forward list copy is reported
        // through notifyHistory.
        if( webView.canGoBack() ) {
            webView.goBack();

            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();

            notifyHistory( mWebBackForwardList.getCurrentIndex() );

        } else {
            // With no history left the index is still reported, then the flow exits the same way
            // the close button does.
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();

            notifyHistory( mWebBackForwardList.getCurrentIndex() );

            if(payType == 1) {
                instance.close();
            } else if(payType == 2) {
                exitGameDialog();
            }
        }
    }

    public void pay(String memberKey, String memberIp, String memberCode, String exSubCpCode, String payType, String phone,  String memberControlCode, String packageName ) {

        // The payType parameter shadows the field, so this.payType marks the payment flow while
        // the parameter is sent as the type value.
        this.payType = 2;
        String location = "";
        StringBuilder url = new StringBuilder();
        String ANDROID_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        
        // Normalises the phone: null becomes a fixed placeholder and every +82 becomes 0, e.g.
        // "+821012345678" becomes "01012345678".
        if(phone == null) {
        	phone = "01000000000";
        } else if(phone.contains("+82")){
        	phone = phone.replaceAll("\\+82", "0");
        }
        
        // Joins the Android ID and the phone with its first 010 rewritten as +8210, e.g.
        // ANDROID_ID + ".+821012345678".
        String machineNo = ANDROID_ID + "." + phone.replaceFirst("010", "\\+8210");
        
        try {

            String serial1 = getSerial1();
            String serial2 = getSerial2();
            String encUserId = getEncUserId();

            // Stored session keys pick location: any empty one sends InApp, all present send
            // IAuto.
            if(serial1.equals("") || serial2.equals("") || encUserId.equals("")) {
                location = "InApp";
            } else {
                location = "IAuto";
            }

            url.append( Request.makeParam("payKey", memberKey) );
            url.append( "&" );
            // memberIp and the phone number pass through CommonEncryption.encrypt; the other
            // values are sent as given.
            url.append( Request.makeParam("custId", CommonEncryption.encrypt(memberIp )));
            url.append( "&" );
            url.append( Request.makeParam("code", memberCode));
            url.append( "&" );
            url.append( Request.makeParam("exSubCpCode", exSubCpCode));
            url.append( "&" );
            url.append(Request.makeParam("type", payType));
            url.append("&");

            url.append(Request.makeParam("mobileNo", CommonEncryption.encrypt(phone)));
            url.append( "&" );
            url.append( Request.makeParam("deviceInfo", Build.SERIAL ) );

            url.append("&");
            url.append(Request.makeParam("serial1", serial1));
            url.append("&");
            url.append(Request.makeParam("serial2", serial2));
            url.append("&");
            url.append(Request.makeParam("encUserId", encUserId));

            url.append("&");
            url.append(Request.makeParam("machineNo", machineNo));

            url.append("&");
            url.append(Request.makeParam("location", location));

            url.append("&");
            url.append(Request.makeParam("memberControlCode", memberControlCode));

            url.append("&");
            url.append(Request.makeParam("packageName", packageName));

        } catch (Exception e) {
        }
        String param = url.toString();

        this.currentUrl = baseUrl + paymentRequestPath + "?" + param ;
        this.openWebView();
    }

    /**
     * Reports the parsed result as type 3, then removes the overlay silently, so this flow ends
     * with paymentCallBack rather than closeCallBack.
     */
    public void paymentCallback(String data) {

        dispatchCallback( 3, parsePaymentResponse( data.toString() ) );

        instance.closeOverlay();
    }

    public void removecallBackListener( final callBackListener listener ){
        this.listeners.remove( listener );
    }

    /**
     * Only the static base URL changes; a currentUrl already built keeps the old host.
     */
    public void setTestMode( boolean testServer ) {
        if( testServer ) {
            baseUrl =  "https://teststore.payment.example";
        } else {
            baseUrl =  "https://store-m.payment.example";
        }
    }

    /**
     * titleView is assigned only by openWebView, so this must follow an open.
     */
    public void setTitle( final String title ) {
        activity.runOnUiThread( new TitleRunnable( this, title ) ) ;
    }

    /**
     * Same shape as paymentCallback: the sign-in result goes out as type 1, then the overlay is
     * removed without a close callback.
     */
    public void signInCallback(String data) {

        dispatchCallback(1, parseSignInResponse(data.toString()));
        
        instance.closeOverlay();
    }

    public boolean status() {
        return opened;
    }

    // close overlay
    private void closeOverlay() {

        // opened drops immediately while the view is removed later on the UI thread.
        opened = false;
        activity.runOnUiThread( new ClearWebViewRunnable( this ));
    }

    /**
     * 결제 완료 페이지이면 안내 후 true 반환
     */
    private boolean isPaymentCompleted() {
        boolean result = false;

        if( webView != null ) {
            String tmp;

            tmp = webView.getUrl();

            if( tmp != null ) {
                // Detection is by URL substring alone, and each matching check shows the toast
                // once.
                if( tmp.contains( "cmd=paymentResult" ) ) {
                    Toast.makeText(activity, "결제완료 되어 취소하실 수 없습니다.\n확인버튼을 선택해주세요.", Toast.LENGTH_SHORT ).show();
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 웹뷰 히스토리의 현재 인덱스 전달
     * @param count
     */
    private void notifyHistory(int count) {
        // The index is sent as a string, e.g. index 2 gives {"count":"2"}.
        String json = "";

        try {
            JSONObject jo
                    = new JSONObject();

            jo.put( "count", count + "" );
            json = jo.toString();
        } catch ( JSONException e ) {
        }

        dispatchCallback(7, json);
    }

    // 상품정보 결과 파싱
    final String parseProductsResponse(String data ) {
        String retCode = "";
        String errorMsg = "";

        JSONObject json;
        JSONArray jsonData = null;
        try {

            json = new JSONObject( data );
            retCode = String.format("%04d", json.getInt("code"));
            errorMsg = json.getString("message");

            // The array is passed through unparsed; a data value that is not an array fails the
            // parse and returns empty data with the code and message read so far.
            jsonData = json.getJSONArray("data");

            // data 부분을 더이상 파싱하지 않고 넘겨준다.
        } catch (JSONException e) {
            return buildResultJson( null, retCode, errorMsg );
        }

        // 결과 정보 설정
        return buildResultJson( jsonData, retCode, errorMsg );
    }
    /*
     * 1차, 2차 인증 정보 저장
     */
    private void saveUserSession(String serial1, String serial2, String encUserId)
    {
        SharedPreferences.Editor optionEditor;

        // All session values share one private preferences file, and commit writes them before
        // returning.
        SharedPreferences options = activity.getSharedPreferences("IxvaNex_SDK_Settings", activity.MODE_PRIVATE);
        optionEditor = options.edit();
        optionEditor.putString("serial1", serial1);
        optionEditor.putString("serial2", serial2 );
        optionEditor.putString("encUserId", encUserId );
        optionEditor.commit();
    }

    /*
     * 1차 인증키 getter(serial1)
     */
    private String getSerial1()
    {
        SharedPreferences options = activity.getSharedPreferences("IxvaNex_SDK_Settings", activity.MODE_PRIVATE);
        // A missing key reads as an empty string, which isLogin and pay treat as no session.
        return options.getString("serial1", "");
    }

    /*
     * 2차 인증키 getter(serial2)
     */
    private String getSerial2()
    {
        SharedPreferences options = activity.getSharedPreferences("IxvaNex_SDK_Settings", activity.MODE_PRIVATE);
        return options.getString("serial2", "");
    }

    /*
     * 인증키 getter(encUserId)
     */
    private String getEncUserId()
    {
        SharedPreferences options = activity.getSharedPreferences("IxvaNex_SDK_Settings", activity.MODE_PRIVATE);
        return options.getString("encUserId", "");
    }


}
