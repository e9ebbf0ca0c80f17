/*
 * Two static lookups turn a Vch_id string such as "13" into a page name or a display title, using
 * the same set of ids in the same order. Each method walks a chain of equalsIgnoreCase tests and
 * stops at the first match. Some ids share one page: 13 and 23, 17 and 34, 46, 71 and 72, and 73
 * and 74. An id with no branch gives "None". getPageName lowercases its result and getPageTitle
 * does not, so the two methods must be changed together when an id is added.
 */
package com.norvaro.transport;

/**
 * Holds no state; both methods are static and can be called without an instance.
 */
public class Pagename {

	/**
	 * Returns the lowercased page name for an id, e.g. "23" matches the SalesInvoice branch and
	 * returns "salesinvoice", while "18" falls through to "none". Ids are compared as whole
	 * strings, so "013" or " 13" also give "none", and a null id throws NullPointerException on
	 * the first test.
	 */
	public static String getPageName(String Vch_id) {
		// Always overwritten, because the final else assigns "None" when no id matches.
		String page = "";
		if (Vch_id.equalsIgnoreCase("1")) {
			page = "BankPayment";
		} else if (Vch_id.equalsIgnoreCase("2")) {
			page = "BankReceipt";
		} else if (Vch_id.equalsIgnoreCase("3")) {
			page = "CashPayment";
		} else if (Vch_id.equalsIgnoreCase("4")) {
			page = "CashReceipt";
		} else if (Vch_id.equalsIgnoreCase("5")) {
			page = "JournalVou";
		} else if (Vch_id.equalsIgnoreCase("6")) {
			page = "Contra";
		} else if (Vch_id.equalsIgnoreCase("7")) {
			page = "DebitNote";
		} else if (Vch_id.equalsIgnoreCase("8")) {
			page = "CreditNote";
		} else if (Vch_id.equalsIgnoreCase("9")) {
			page = "PurchInvoice";
		} else if (Vch_id.equalsIgnoreCase("10")) {
			page = "PurchsReturn";
		} else if (Vch_id.equalsIgnoreCase("11")) {
			page = "PurchaseChallan";
		} else if (Vch_id.equalsIgnoreCase("12")) {
			page = "PurchaseOrder";
		} else if (Vch_id.equalsIgnoreCase("13") || Vch_id.equalsIgnoreCase("23")) {
			page = "SalesInvoice";
		} else if (Vch_id.equalsIgnoreCase("14")) {
			page = "SalesReturn";
		} else if (Vch_id.equalsIgnoreCase("15")) {
			page = "SalesChallan";
		} else if (Vch_id.equalsIgnoreCase("16")) {
			page = "SalesOrder";
		} else if (Vch_id.equalsIgnoreCase("17") || Vch_id.equalsIgnoreCase("34")) {
			page = "Production";
		} else if (Vch_id.equalsIgnoreCase("19")) {
			page = "LrEntry";
		} else if (Vch_id.equalsIgnoreCase("20")) {
			page = "Memo";
		} else if (Vch_id.equalsIgnoreCase("21")) {
			page = "MemoReceive";
		} else if (Vch_id.equalsIgnoreCase("22")) {
			page = "DeliveryLR";
		} else if (Vch_id.equalsIgnoreCase("24")) {
			page = "TransportBill";
		} else if (Vch_id.equalsIgnoreCase("25")) {
			page = "SuppBill";
		} else if (Vch_id.equalsIgnoreCase("30")) {
			page = "CrossingLr";
		} else if (Vch_id.equalsIgnoreCase("31")) {
			page = "Quotation";
		} else if (Vch_id.equalsIgnoreCase("32")) {
			page = "ChallansReturn";
		} else if (Vch_id.equalsIgnoreCase("33")) {
			page = "StockTransfer";
		} else if (Vch_id.equalsIgnoreCase("35")) {
			page = "JobWork";
		} else if (Vch_id.equalsIgnoreCase("36")) {
			page = "ComplainForm";
		} else if (Vch_id.equalsIgnoreCase("39")) {
			page = "PurchaseQuotation";
		} else if (Vch_id.equalsIgnoreCase("41")) {
			page = "SpareOrder";
		} else if (Vch_id.equalsIgnoreCase("47")) {
			page = "InwardMemo";
		} else if (Vch_id.equalsIgnoreCase("46") || Vch_id.equalsIgnoreCase("71")
					|| Vch_id.equalsIgnoreCase("72")) {
			// Three ids, 46, 71 and 72, share this page.
			page = "MaterialBooking";
		} else if (Vch_id.equalsIgnoreCase("55")) {
			page = "CevEntry";
		} else if (Vch_id.equalsIgnoreCase("61")) {
			page = "GSTRCMEntry";
		} else if (Vch_id.equalsIgnoreCase("62")) {
			page = "GSTExpenseEntry";
		} else if (Vch_id.equalsIgnoreCase("100")) {
			// Branch order does not matter for the result, because every id in the chain is
			// distinct and so at most one test can match.
			page = "ExpenseEntry";
		} else if (Vch_id.equalsIgnoreCase("78")) {
			page = "FundTransfer";
		} else if (Vch_id.equalsIgnoreCase("63")) {
			page = "AMemoTrans";
		} else if (Vch_id.equalsIgnoreCase("79")) {
			page = "FreightMemo";
		} else if (Vch_id.equalsIgnoreCase("66")) {
			page = "GOrder";
		} else if (Vch_id.equalsIgnoreCase("77")) {
			page = "TierRemovalEntry";
		} else if (Vch_id.equalsIgnoreCase("73") || Vch_id.equalsIgnoreCase("74")) {
			// 73 and 74 share one page here, but getPageTitle gives them different titles.
			page = "TripEntry";
		} else if (Vch_id.equalsIgnoreCase("80")) {
			page = "ADieselEntry";
		} else if (Vch_id.equalsIgnoreCase("81")) {
			page = "CNEntryWoStock";
		} else if (Vch_id.equalsIgnoreCase("82")) {
			page = "DNEntryWoStock";
		} else if (Vch_id.equalsIgnoreCase("101")) {
			page = "TruckExpanse";
		} else {
			// Reached for every id not listed above, including ids 18, 26 to 29 and 37.
			page = "None";
		}
		// Lowercasing applies to the fallback too, so a caller must compare against "none", not
		// "None"; e.g. "GSTRCMEntry" becomes "gstrcmentry".
		return page.toLowerCase();
	}

	/**
	 * Returns the title for the same ids as getPageName, keeping the case and spaces as written,
	 * e.g. "9" gives "Purchase Invoice". Unknown ids give "None", and a null id throws
	 * NullPointerException.
	 */
	public static String getPageTitle(String Vch_id) {
		String page = "";

		if (Vch_id.equalsIgnoreCase("1")) {
			page = "Bank Payment";
		} else if (Vch_id.equalsIgnoreCase("2")) {
			page = "Bank Receipt";
		} else if (Vch_id.equalsIgnoreCase("3")) {
			page = "Cash Payment";
		} else if (Vch_id.equalsIgnoreCase("4")) {
			page = "Cash Receipt";
		} else if (Vch_id.equalsIgnoreCase("5")) {
			page = "Journal Vou";
		} else if (Vch_id.equalsIgnoreCase("6")) {
			page = "Contra";
		} else if (Vch_id.equalsIgnoreCase("7")) {
			page = "Debit Note";
		} else if (Vch_id.equalsIgnoreCase("8")) {
			page = "Credit Note";
		} else if (Vch_id.equalsIgnoreCase("9")) {
			page = "Purchase Invoice";
		} else if (Vch_id.equalsIgnoreCase("10")) {
			page = "Purchase Return";
		} else if (Vch_id.equalsIgnoreCase("11")) {
			page = "Purchase Challan";
		} else if (Vch_id.equalsIgnoreCase("12")) {
			page = "Purchase Order";
		} else if (Vch_id.equalsIgnoreCase("13") || Vch_id.equalsIgnoreCase("23")) {
			page = "Sales Invoice";
		} else if (Vch_id.equalsIgnoreCase("14")) {
			page = "Saless Return";
		} else if (Vch_id.equalsIgnoreCase("15")) {
			page = "Sales Challan";
		} else if (Vch_id.equalsIgnoreCase("16")) {
			page = "Sales Order";
		} else if (Vch_id.equalsIgnoreCase("17") || Vch_id.equalsIgnoreCase("34")) {
			page = "Production";
		} else if (Vch_id.equalsIgnoreCase("19")) {
			page = "LrEntry";
		} else if (Vch_id.equalsIgnoreCase("20")) {
			page = "Memo";
		} else if (Vch_id.equalsIgnoreCase("21")) {
			page = "Memo Receive";
		} else if (Vch_id.equalsIgnoreCase("22")) {
			page = "DeliveryLR";
		} else if (Vch_id.equalsIgnoreCase("24")) {
			page = "Transport Bill";
		} else if (Vch_id.equalsIgnoreCase("25")) {
			page = "SuppBill";
		} else if (Vch_id.equalsIgnoreCase("30")) {
			page = "CrossingLr";
		} else if (Vch_id.equalsIgnoreCase("31")) {
			page = "Quotation";
		} else if (Vch_id.equalsIgnoreCase("32")) {
			page = "Challans Return";
		} else if (Vch_id.equalsIgnoreCase("33")) {
			page = "Stock Transfer";
		} else if (Vch_id.equalsIgnoreCase("35")) {
			page = "JobWork";
		} else if (Vch_id.equalsIgnoreCase("36")) {
			page = "Complain Form";
		} else if (Vch_id.equalsIgnoreCase("39")) {
			page = "Purchase Quotation";
		} else if (Vch_id.equalsIgnoreCase("41")) {
			page = "Spare Order";
		} else if (Vch_id.equalsIgnoreCase("47")) {
			page = "Inward Memo";
		} else if (Vch_id.equalsIgnoreCase("46") || Vch_id.equalsIgnoreCase("71")
				|| Vch_id.equalsIgnoreCase("72")) {
			page = "Material Booking";
		} else if (Vch_id.equalsIgnoreCase("55")) {
			page =  "CevEntry";
		}else if (Vch_id.equalsIgnoreCase("61")) {
			page = "GSTRCMEntry";
		}else if (Vch_id.equalsIgnoreCase("62")) {
			page = "GSTExpenseEntry";
		}else if (Vch_id.equalsIgnoreCase("100")) {
			page = "ExpenseEntry";
		}else if (Vch_id.equalsIgnoreCase("78")) {
			page = "Fund Transfer";
		}else if (Vch_id.equalsIgnoreCase("63")) {
			page = "AMemoTrans";
		}else if (Vch_id.equalsIgnoreCase("79")) {
			page = "Freight Memo";
		}else if (Vch_id.equalsIgnoreCase("66")) {
			page = "GOrder";
		}else if (Vch_id.equalsIgnoreCase("77")) {
			page = "TierRemovalEntry";
		}else if (Vch_id.equalsIgnoreCase("74")) {
			page = "TripEntry";
		}else if (Vch_id.equalsIgnoreCase("73")) {
			page = "Trip Entry";
		}
		else if (Vch_id.equalsIgnoreCase("80")) {
			page = "ADieselEntry";
		}else if (Vch_id.equalsIgnoreCase("81")) {
			page = "CNEntryWoStock";
		}else if (Vch_id.equalsIgnoreCase("82")) {
			page = "DNEntryWoStock";
		}else if (Vch_id.equalsIgnoreCase("101")) {
			page = "Truck Expanse";
		}else {
			// Returned in mixed case, unlike the fallback in getPageName.
			page = "None";
		}
		return page;
	}

}
