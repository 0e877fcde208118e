/*
 * Checks that a JMS-type proxy from CommonWSFactory puts its payload on an ActiveMQ queue. An
 * in-VM, non-persistent broker named wsTestFactory is reached both by the test's own consumer and
 * by the proxy, through the endpoint "wsTestFactory:orders". The test expects a fixed JSON result
 * from execute. It then expects a queued message whose text is the payload and whose HAEHead
 * string property carries the service entry.
 */
package com.huawei.hae.ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hae.ws.ServiceProxy;

import jakarta.jms.Connection;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

public class JmsCallTest {

	@Test
	public void jmsMessageArrivesInQueue() throws Exception {
		Connection connection = new ActiveMQConnectionFactory("vm://wsTestFactory?broker.persistent=false&broker.useJmx=false")
				.createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(session.createQueue("orders"));

			Map hae = new HashMap();
			hae.put("service", "orders");
			ServiceProxy proxy = new CommonWSFactory().getProxy4Endpoint("wsTestFactory:orders", hae, new HashMap(), "JMS");
			assertEquals("{\"result\":\"true\"}", proxy.execute("{\"order\":1}", false));

			// receive waits up to 10000 ms and returns null on timeout, so a message that never
			// arrives shows up as a NullPointerException rather than an assertion failure.
			TextMessage message = (TextMessage) consumer.receive(10000);
			assertEquals("{\"order\":1}", message.getText());
			assertTrue(message.getStringProperty("HAEHead").contains("\"service\":\"orders\""));
		} finally {
			connection.close();
		}
	}
}
