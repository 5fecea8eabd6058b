// Stand-in for the DianJin offer-wall SDK: its answer callback.
package com.nd.dianjin.webservice;

public interface WebServiceListener<T> {
	void onResponse(int responseCode, T result);
}
