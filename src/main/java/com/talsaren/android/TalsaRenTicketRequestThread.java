/*
 * Background thread that sends one request and delivers a code, message and data to a listener,
 * choosing its protocol from TalsaRenAdstrack.ZaldaNoORNot. With 0 it sends the parameters as
 * given and splits the response through TalsaRenResponse. With 1 it wraps them, with the password
 * RSA-encrypted, into a JSON ticket, sends that as the single "ticket" parameter, and checks the
 * reply's MD5 signature before passing data on. Transport exceptions go to the listener's own
 * exception methods.
 */
package com.talsaren.android;

import android.os.Bundle;
import android.text.TextUtils;

import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.zaldano.TalsaRenRsa;
import com.zaldano.TalsaRenTicket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class TalsaRenTicketRequestThread extends Thread{
	private final String requestUrl;
	private final String httpMethod;
	private final Bundle parameters;
	
	private final TalsaRen.IRequestListener requestListener;//发送ticket到特定发送地址通过监听来返回
	
	TalsaRenTicketRequestThread(String requestUrl, String httpMethod,
			 Bundle parameters, TalsaRen.IRequestListener requestListener){
		this.requestUrl = requestUrl;
		this.httpMethod = httpMethod;
		this.parameters = parameters;
		this.requestListener = requestListener;
	}
	@Override
	public void run() {
		try {
			
			// Any value other than 0 or 1 sends nothing and calls no listener.
			if(TalsaRenAdstrack.ZaldaNoORNot==0){//不是ticket
				String response = TalsaRenUtil.openUrl(requestUrl, httpMethod, parameters,"");
				
				TalsaRenResponse re = new TalsaRenResponse(response);
				int _code  = re.getCode();
				String _msg = re.getMessage();
				String _data = re.getData();
				TalsaRenLogUtil.i("TalsaRen", "非 ticket response："+_code);
				TalsaRenLogUtil.i("TalsaRen", "非 ticket response："+_msg);
				TalsaRenLogUtil.i("TalsaRen", "非 ticket response："+_data);
				requestListener.onComplete(_code, _msg, _data);
				
			}else if(TalsaRenAdstrack.ZaldaNoORNot==1){//是ticket
				TalsaRenTicket lemonTicket = new TalsaRenTicket();
				String _uid="";
				
				// With null parameters the uid and password handling is skipped and null goes to
				// setParams.
				if(parameters != null){
					_uid=parameters.getString("uid");
					if(!TextUtils.isEmpty(_uid)){
						lemonTicket.setUid(_uid);
					}
					String password=parameters.getString("password");
					if(!TextUtils.isEmpty(password)){
						// The caller's Bundle is modified in place: its password entry now holds
						// the encrypted form.
						String password_rsa=TalsaRenRsa.rsaEncrypt(password);
						parameters.remove("password");
						parameters.putString("password", password_rsa);
					}
				}
				lemonTicket.setParams(parameters);
				Bundle parames = new Bundle();
				// The whole request, uid included, travels as the JSON text of this one field.
				parames.putString("ticket", lemonTicket.toJson());
				
				String _response = TalsaRenUtil.openUrl(requestUrl, httpMethod, parames,"");
				TalsaRenLogUtil.i("TalsaRen", "sendTicket Response:"+_response);
				//解析response中的信息
				try {
					// The expected shape is a top-level "ticket" object holding code, msg,
					// ticket_sdata and ticket_sign; a missing key or bad JSON is caught below and
					// reported as code -1.
					JSONObject ticketObj = new JSONObject(_response);	
					JSONObject json_o = ticketObj.getJSONObject("ticket");
					int  code=json_o.getInt("code");
					String msg=json_o.getString("msg");
					String ticket_sdata=json_o.getString("ticket_sdata");
					String ticket_sign=json_o.getString("ticket_sign");
					
					// Code 130 passes ticket_sdata straight through without checking the
					// signature.
					if(code==130){
						requestListener.onComplete(code, msg, ticket_sdata);
					}else if(code!=130){
						//对sign进行验证
						String ticket_sdata_string=TalsaRenTicket.extractTicketSdata(_response);
						String md5_Source=lemonTicket.cert+ticket_sdata_string+code+msg;
						String sign_l=TalsaRenUtil.md5(md5_Source); 
						TalsaRenLogUtil.i("TalsaRen", "服务器 md5Source："+ticket_sdata_string+code+msg);
						TalsaRenLogUtil.i("TalsaRen", "服务器sign："+ticket_sign);
						TalsaRenLogUtil.i("TalsaRen", "客户端sign："+sign_l);
						if(ticket_sign.equals(sign_l)){//签名验证通过
							TalsaRenLogUtil.i("TalsaRen", "验证签名成功");
							JSONObject data_s = new JSONObject(ticket_sdata);
							String _data=data_s.getString("data");
							TalsaRenLogUtil.i("TalsaRen", "解析之后得到的data:"+_data);
							// A data value of "[]" is reported as an empty string; any other value
							// must be a JSON object, or the parse throws and code -1 is sent.
							if(_data.equals("[]")){
								requestListener.onComplete(code, msg, "");
							}else{
								JSONObject json_s=new JSONObject(_data);
								TalsaRenLogUtil.i("TalsaRen", "json_s:"+json_s);
								requestListener.onComplete(code, msg, json_s.toString());
							}
						
						}else {//签名验证失败
							// A mismatch is reported as code -1 with empty data; the local code
							// and msg are reset so the logs below show the failure.
							msg="验证签名失败";
							code=-1;
							TalsaRenLogUtil.i("TalsaRen", "验证签名失败");
							requestListener.onComplete(-1, "验证签名失败", "");
						}
						TalsaRenLogUtil.i("TalsaRen", "ticket response："+code+"");
						TalsaRenLogUtil.i("TalsaRen", "ticket response："+msg);
						TalsaRenLogUtil.i("TalsaRen", "ticket response："+ticket_sdata);
					}
				} catch (Exception e) {
					// Exceptions thrown inside the listener's onComplete above are caught here
					// too, so the listener may be called a second time with -1.
					requestListener.onComplete(-1, e.getMessage(), "");
				}
			}
			
		} catch (FileNotFoundException e) {
			TalsaRenLogUtil.i("TalsaRen", "onFileNotFoundException:"+e.getMessage());
			requestListener.onFileNotFoundException(e);
		} catch (MalformedURLException e) {
			TalsaRenLogUtil.i("TalsaRen", "MalformedURLException:" +e.getMessage());
			requestListener.onMalformedURLException(e);
		} catch (IOException e) {
			TalsaRenLogUtil.i("TalsaRen", "IOException:"+e.getMessage());
			requestListener.onIOException(e);
		}
	}

}
