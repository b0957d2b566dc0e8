package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XlWebPayDataTest
{
	// The singleton outlives the test in Robolectric's sandbox: leave it as the program starts it.
	@After
	public void clear()
	{
		XlWebPayData pay = XlWebPayData.getInst();
		pay.m_xlProductId = pay.m_xlPayment = pay.m_xlOrderKey = "";
		pay.m_xlOrderId = pay.m_xlPayload = pay.m_xlReceipt = "";
	}

	// data comes as a nested object or as a JSON string; a key the result lacks keeps its value.
	@Test
	public void receiptIsReadFromBothDataForms()
	{
		XlWebPayData pay = XlWebPayData.getInst();
		pay.m_xlProductId = "gem_1";

		pay.getReceiptData("{\"status\":\"1\",\"data\":{\"order_key\":\"k1\",\"orderId\":\"o1\",\"payload\":\"p1\",\"receipt\":\"r1\"}}");
		assertEquals("k1", pay.m_xlOrderKey);
		assertEquals("o1", pay.m_xlOrderId);
		assertEquals("p1", pay.m_xlPayload);
		assertEquals("r1", pay.m_xlReceipt);
		assertEquals("gem_1", pay.m_xlProductId);

		pay.getReceiptData("{\"status\":\"1\",\"data\":\"{\\\"product_id\\\":\\\"gem_2\\\",\\\"receipt\\\":\\\"r2\\\"}\"}");
		assertEquals("gem_2", pay.m_xlProductId);
		assertEquals("r2", pay.m_xlReceipt);
		assertEquals("o1", pay.m_xlOrderId);
	}
}
