/*
 * Defines a SOAP call by its endpoint, its SOAP action and the request object placed in the
 * envelope body; SoapTask reads these three. parseResponse turns a returned SoapObject into a
 * result object. AutoChargeAmountsCall requests GetAutoChargeAmounts with fixed arguments and
 * turns the reply into a RechargeOffer array.
 */
package com.ralretra.networking.http;

import com.ralretra.finance.recharge.RechargeOffer;

import org.ksoap2.serialization.SoapObject;

public abstract class SoapCall {

	public static final class AutoChargeAmountsCall  extends SoapCall {

		@Override
		public final String getEndpoint() {
			// The fixed address goes through ServerUrls.resolve, and its return value is the
			// endpoint used.
			return com.ralretra.networking.ServerUrls.resolve("https://connect-lb-web.connectmj.com/OnlineShopwsOnlineShop.asmx");
		}

		@Override
		public final String getSoapAction() {
			return "http://www.jalvatra.com/GetAutoChargeAmounts";
		}

		@Override
		public final SoapObject createEnvelope() {
			SoapObject soapRequest;
			soapRequest = new SoapObject("http://www.jalvatra.com/", "GetAutoChargeAmounts");
			// Both arguments are constants, so every instance sends the same request.
			soapRequest.addProperty("idClient", -1);
			soapRequest.addProperty("clientType", 32);
			return soapRequest;
		}

		@Override
		public final Object parseResponse(final SoapObject result) {
			// Builds one RechargeOffer for each index below result.getPropertyCount(). Amount goes through
			// Double.parseDouble, so a non-numeric value throws NumberFormatException.
			RechargeOffer[] rechargeOffers = new RechargeOffer[result.getPropertyCount()];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				// Each property is cast to SoapObject, so a primitive property throws
				// ClassCastException.
				SoapObject item = (SoapObject) result.getProperty(i);
				Double amount = Double.parseDouble(item.getPropertyAsString("Amount"));
				String description = item.getPropertyAsString("Description");
				RechargeOffer rechargeOffer = new RechargeOffer(amount, description);
				rechargeOffers[i] = rechargeOffer;
			}

			return rechargeOffers;
		}
	}

	public abstract String getEndpoint();

	public abstract String getSoapAction();

	public abstract SoapObject createEnvelope();

	public abstract Object parseResponse(final SoapObject result);
}
