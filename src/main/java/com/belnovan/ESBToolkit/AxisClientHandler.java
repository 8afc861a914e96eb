/*
 * Adds custom HTTP request headers to each outgoing Axis call. init copies the handler's
 * configured options into fields, and invoke merges a fresh request id, a timestamp and the
 * non-empty configured values into the message context's header table, then stores that table
 * back.
 */
package com.belnovan.ESBToolkit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.utils.StringUtils;

public class AxisClientHandler extends BasicHandler {

	private static final long serialVersionUID = 1L;
	private String tpRequestId;
	private String tpRequestTime;
	private String tpAppId;
	private String tpServiceId;
	private String tpAccessToken;

	@Override
	public void init() {
		// Each value comes from the handler's configuration; an absent option leaves its field
		// null, which invoke treats like empty.
		tpRequestId=(String) getOption("TP-REQUEST-ID");
		tpRequestTime=(String) getOption("TP-REQUEST-TIME");
		tpAppId=(String) getOption("TP-APP-ID");
		tpServiceId=(String) getOption("TP-SERVICE-ID");
		tpAccessToken=(String) getOption("TP-ACCESS-TOKEN");
	}

	@Override
	public void invoke(MessageContext msgContext) throws AxisFault {
		Hashtable ht = (Hashtable) msgContext.getProperty("HTTP-Request-Headers");
		// Reusing an existing table keeps headers set earlier and replaces only these keys.
		if(ht == null){
			ht=new Hashtable();
		}
		// A 36-character UUID minus its four hyphens gives a 32-character hex id, new on every
		// call.
		ht.put("TP-REQUEST-ID", UUID.randomUUID().toString().replaceAll("-",""));
		Date date = new Date();
		// The pattern gives local time to the millisecond, 23 characters long.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		ht.put("TP-REQUEST-TIME", formatter.format(date));
		if(!StringUtils.isEmpty(tpAppId)){
			ht.put("TP-APP-ID", tpAppId);
		}
		if(!StringUtils.isEmpty(tpServiceId)){
			ht.put("TP-SERVICE-ID", tpServiceId);
		}
		if(!StringUtils.isEmpty(tpAccessToken)){
			ht.put("TP-ACCESS-TOKEN", tpAccessToken);
		}
		// Storing the table back is required when it was created above.
		msgContext.setProperty("HTTP-Request-Headers", ht);
	}

}
