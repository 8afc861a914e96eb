/*
 * Tests that an Axis client handler adds identification headers to outgoing SOAP calls. The first
 * test records the request headers seen by a local HTTP server, makes two calls, and checks each
 * for fixed values, the caller's header, a request id and timestamp, with ids differing per call.
 * The second invokes the handler directly to see which options become headers.
 */
package com.belnovan.ESBToolkit;

import static org.junit.Assert.*;

import com.sun.net.httpserver.*;
import java.net.InetSocketAddress;
import java.util.*;
import org.apache.axis.MessageContext;
import org.apache.axis.client.*;
import org.junit.Test;

public class AxisClientHandlerTest {

	@Test
	public void callsCarryTheHeaders() throws Exception {
		List<Headers> seen = new ArrayList<>();
		// Port 0 lets the system pick a free port, read back when building the endpoint address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.add(ex.getRequestHeaders());
			ex.sendResponseHeaders(200, 0);
			// An empty-body SOAP envelope gives each call a reply it can parse.
			ex.getResponseBody().write("<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><Body/></Envelope>".getBytes());
			ex.close();
		});
		server.start();
		Hashtable<String, String> own = new Hashtable<>();
		own.put("X-Own", "mine");
		for (int i = 0; i < 2; i++) {
			Call call = (Call) new Service().createCall();
			call.setTargetEndpointAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			call.setOperationName("ping");
			// The caller's own header table; X-Own must still arrive beside the added headers.
			call.setProperty("HTTP-Request-Headers", own);
			call.invoke(new Object[0]);
		}
		server.stop(0);
		for (Headers h : seen) {
			assertEquals("app", h.getFirst("TP-APP-ID"));
			assertEquals("service", h.getFirst("TP-SERVICE-ID"));
			assertEquals("token", h.getFirst("TP-ACCESS-TOKEN"));
			assertEquals("mine", h.getFirst("X-Own"));
			assertTrue(h.getFirst("TP-REQUEST-ID").matches("[0-9a-f]{32}"));
			assertTrue(h.getFirst("TP-REQUEST-TIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		}
		// An empty list would pass the loop above, so the count is checked separately.
		assertEquals(2, seen.size());
		assertNotEquals(seen.get(0).getFirst("TP-REQUEST-ID"), seen.get(1).getFirst("TP-REQUEST-ID"));
	}

	@Test
	public void emptyOrUnsetOptionsAreNotSent() throws Exception {
		AxisClientHandler handler = new AxisClientHandler();
		handler.setOption("TP-APP-ID", "app");
		// An empty value counts as unset and must not become a header.
		handler.setOption("TP-SERVICE-ID", "");
		handler.init();
		MessageContext context = new MessageContext(new AxisClient());
		handler.invoke(context);
		Hashtable<?, ?> sent = (Hashtable<?, ?>) context.getProperty("HTTP-Request-Headers");
		assertEquals("app", sent.get("TP-APP-ID"));
		assertFalse(sent.containsKey("TP-SERVICE-ID"));
		assertFalse(sent.containsKey("TP-ACCESS-TOKEN"));
	}
}
