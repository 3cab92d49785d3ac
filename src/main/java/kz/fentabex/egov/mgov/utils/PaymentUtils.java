/*
 * Runs payment transaction requests on AsyncTask background threads and reports each outcome to a
 * TransactionResponseListener on the UI thread. A factory method builds a task, executes it with a
 * single JSONObject of parameters and returns it. In doInBackground, postRequest posts the
 * parameters to a URL formed from a host pattern and the service prefix, and logs the exchange. It
 * then either parses a 200 body into a Transaction or keeps any other body as text, and returns a
 * status or a local failure code. onPostExecute hands that code to handleResult, which calls
 * onResponseReceived or onError.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class PaymentUtils {
	
	/**
	 * onError receives either the HTTP status, or a local code: 1000 for a socket timeout, 2000
	 * for a connection timeout or other failure, or 500 when a 200 body failed to parse.
	 * errorMessage is the raw body only when a non-200 reply was read, and null otherwise.
	 */
	public static interface TransactionResponseListener{
		public void onResponseReceived(Transaction response);
		public void onError(int errorCode, String errorMessage);
	}

	/**
	 * The parameters are wrapped in a JSONObject[] that becomes the varargs array itself. That is
	 * why doInBackground can cast its argument back to JSONObject[].
	 */
	public static TransactionRetrieve getTransactionUrl(Context context, String servicePrefix, 
			JSONObject params, TransactionResponseListener transactionResponseListener){
		TransactionRetrieve transactionRetrieve = new TransactionRetrieve(context, servicePrefix, transactionResponseListener);
		transactionRetrieve.execute(new JSONObject[] {params});
		return transactionRetrieve;
	}
	
	public static TransactionRetrieve_ForPaymentSendUrl getTransactionUrl_ForPaymentSendUrl(Context context, String servicePrefix, 
			JSONObject params, TransactionResponseListener transactionResponseListener){
		TransactionRetrieve_ForPaymentSendUrl transactionRetrieve = new TransactionRetrieve_ForPaymentSendUrl(context, servicePrefix, transactionResponseListener);
		transactionRetrieve.execute(new JSONObject[] {params});
		return transactionRetrieve;
	}
	
	/**
	 * An AsyncTask instance executes only once, so every request needs a fresh instance from the
	 * factory method.
	 */
	public static class TransactionRetrieve extends AsyncTask
	{
		
		@Override
		protected Object doInBackground(Object[] params)
        {
            // The cast holds only because execute was given a JSONObject[]. Passing a plain
            // Object[] would throw ClassCastException here.
            return postRequest((JSONObject[]) params);
        }
		
		@Override
		protected void onPostExecute(Object result){
			// Runs on the UI thread after doInBackground and receives the boxed code returned by
			// postRequest.
			handleResult((Integer) result);
		}
		
		private Context mContext;
		private String mServicePrefix;
		/**
		 * Set only when a non-200 reply body was read. It stays null after exceptions.
		 */
		private String mResponse;
		/**
		 * Set only on status 200. It can be null if Gson parses the body to null.
		 */
		private Transaction mTransaction;
		private TransactionResponseListener mTransactionResponseListener;
		
		public TransactionRetrieve(Context context, String servicePrefix, TransactionResponseListener transactionResponseListener){
			mContext = context;
			mServicePrefix = servicePrefix;
			mTransactionResponseListener = transactionResponseListener;
		}
		
		protected Integer postRequest(JSONObject... params)
        {
            BufferedReader rd = null;
            int code = 2000;
            HttpResponse response;

            try
            {
                // String.format inserts the service prefix into the PAYMENT_HOST pattern. The same
                // URL is rebuilt for each log call below.
                response = HttpUtils.makePostRequest(mContext, String.format(Constants.PAYMENT_HOST, mServicePrefix), params[0]);
                code = response.getStatusLine().getStatusCode();
                Constants.logMessage("URL="+String.format(Constants.PAYMENT_HOST, mServicePrefix));
                Constants.logMessage("Method=POST");
                Constants.logMessage("PARAMS="+params[0]);
                Constants.logMessage("code = "+code);

                rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                StringBuilder jsonBuilder = new StringBuilder();

                // Lines are joined without separators. JSON parsing is unaffected, but the logged
                // text loses its line breaks.
                while ((line = rd.readLine()) != null)
                {
                    jsonBuilder.append(line);
                }
                
                Constants.logMessage("response = "+jsonBuilder.toString());
                
                StoredUtils.SaveStringToLog(String.format(Constants.PAYMENT_HOST, mServicePrefix), "", "POST", params[0].toString().getBytes(), code, jsonBuilder.toString());

                // An exception before this point leaves both mTransaction and mResponse null, so
                // onError then gets a null message.
                if (code == 200){
                	mTransaction = new Gson().fromJson(jsonBuilder.toString(), Transaction.class);
                }
                else{
                	mResponse = jsonBuilder.toString();
                }
            }
            catch (org.apache.http.conn.ConnectTimeoutException ex)
            {
            	code = 2000;
            }
            catch (java.net.SocketTimeoutException ex)
            {
            	// Socket timeouts get 1000, distinct from the 2000 used for connection timeouts
            	// and other failures, so listeners can tell them apart.
            	code = 1000;
            }
            catch (JsonParseException ex)
            {
            	// Only the Gson call throws this, after status 200 was stored. The code becomes
            	// 500 and mTransaction stays null.
            	code = 500;
            }
            catch (Exception ex)
            {
            	code = 2000;
            }
            finally
            {
                if (rd != null)
                {
                    try
                    {
                        rd.close();
                    }
                    catch (IOException e)
                    {
                        // A failing close overwrites even a 200 with 2000, and handleResult then
                        // calls onError even if mTransaction was parsed.
                        code = 2000;
                    }
                }
            }

            return code;
        }
		
		/**
		 * Success needs both code 200 and a non-null mTransaction. A 200 whose body parsed to null
		 * goes to onError(200, null).
		 */
		protected void handleResult(Integer code){
			super.onPostExecute(code);
			if (code == 200 && mTransaction != null){
				mTransactionResponseListener.onResponseReceived(mTransaction);
			}
			else{
				if(mResponse != null){
					Log.e("Transaction error", mResponse);
				}
				mTransactionResponseListener.onError(code,mResponse);
			}
		}
	}
	
	/**
	 * Same flow as TransactionRetrieve, except that it posts to the UrlEnum PAYMENT_SEND_HOST
	 * pattern and writes nothing through Constants.logMessage.
	 */
	public static class TransactionRetrieve_ForPaymentSendUrl extends AsyncTask
	{
		
		@Override
		protected Object doInBackground(Object[] params)
        {
            return postRequest((JSONObject[]) params);
        }
		
		@Override
		protected void onPostExecute(Object result){
			handleResult((Integer) result);
		}
		
		private Context mContext;
		private String mServicePrefix;
		private String mResponse;
		private Transaction mTransaction;
		private TransactionResponseListener mTransactionResponseListener;
		
		public TransactionRetrieve_ForPaymentSendUrl(Context context, String servicePrefix, TransactionResponseListener transactionResponseListener){
			mContext = context;
			mServicePrefix = servicePrefix;
			mTransactionResponseListener = transactionResponseListener;
		}
		
		protected Integer postRequest(JSONObject... params)
        {
            BufferedReader rd = null;
            int code = 2000;
            HttpResponse response;

            try
            {
                // UrlEnum.PAYMENT_SEND_HOST.get() supplies the format pattern, and mServicePrefix
                // fills its placeholder.
                response = HttpUtils.makePostRequest(mContext, String.format(UrlEnum.PAYMENT_SEND_HOST.get(), mServicePrefix), params[0]);
                code = response.getStatusLine().getStatusCode();

                rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                StringBuilder jsonBuilder = new StringBuilder();

                while ((line = rd.readLine()) != null)
                {
                    jsonBuilder.append(line);
                }
                
                StoredUtils.SaveStringToLog(String.format(UrlEnum.PAYMENT_SEND_HOST.get(), mServicePrefix), "", "POST", params[0].toString().getBytes(), code, jsonBuilder.toString());

                // A non-200 body is kept verbatim for onError. An unparseable 200 body falls to
                // the JsonParseException catch and becomes 500.
                if (code == 200){
                	mTransaction = new Gson().fromJson(jsonBuilder.toString(), Transaction.class);
                }
                else{
                	mResponse = jsonBuilder.toString();
                }
            }
            catch (org.apache.http.conn.ConnectTimeoutException ex)
            {
            	code = 2000;
            }
            catch (java.net.SocketTimeoutException ex)
            {
            	code = 1000;
            }
            catch (JsonParseException ex)
            {
            	code = 500;
            }
            catch (Exception ex)
            {
            	code = 2000;
            }
            finally
            {
                if (rd != null)
                {
                    try
                    {
                        rd.close();
                    }
                    catch (IOException e)
                    {
                        // As in TransactionRetrieve, a close failure turns any earlier status,
                        // including 200, into 2000.
                        code = 2000;
                    }
                }
            }

            return code;
        }
		
		/**
		 * Runs on the UI thread through onPostExecute and applies the same success rule as
		 * TransactionRetrieve.handleResult.
		 */
		protected void handleResult(Integer code){
			super.onPostExecute(code);
			if (code == 200 && mTransaction != null){
				mTransactionResponseListener.onResponseReceived(mTransaction);
			}
			else{
				if(mResponse != null){
					Log.e("Transaction error", mResponse);
				}
				mTransactionResponseListener.onError(code,mResponse);
			}
		}
	}
}
