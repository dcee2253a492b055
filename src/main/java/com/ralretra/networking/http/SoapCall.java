package com.ralretra.networking.http;

import com.ralretra.finance.recharge.RechargeOffer;

/**
 * Describes one SOAP operation: where to send it, its action name, how to build the request and
 * how to read the reply.
 */
public abstract class SoapCall {

	public static final class AutoChargeAmountsCall  extends SoapCall {

		@Override
		public final String getEndpoint() {
			return "https://connect-lb-web.connectmj.com/OnlineShopwsOnlineShop.asmx";
		}

		@Override
		public final String getSoapAction() {
			return "http://www.jalvatra.com/GetAutoChargeAmounts";
		}

		@Override
		public final org.b.a.h createEnvelope() {
			org.b.a.h soapRequest;
			soapRequest = new org.b.a.h("http://www.jalvatra.com/", "GetAutoChargeAmounts");
			// These values are fixed and sent unchanged on every call.
			soapRequest.b("idClient", -1);
			soapRequest.b("clientType", 32);
			return soapRequest;
		}

		@Override
		public final Object parseResponse(final org.b.a.h result) {
			// Builds one RechargeOffer for each index below result.a(). Amount goes through
			// Double.parseDouble, so a non-numeric value throws NumberFormatException.
			RechargeOffer[] rechargeOffers = new RechargeOffer[result.a()];
			for (int i = 0; i < result.a(); i++) {
				org.b.a.h item = (org.b.a.h) result.a(i);
				Double amount = Double.parseDouble(item.a("Amount"));
				String description = item.a("Description");
				RechargeOffer rechargeOffer = new RechargeOffer(amount, description);
				rechargeOffers[i] = rechargeOffer;
			}

			return rechargeOffers;
		}
	}

	public abstract String getEndpoint();

	public abstract String getSoapAction();

	public abstract org.b.a.h createEnvelope();

	public abstract Object parseResponse(final org.b.a.h result);
}
