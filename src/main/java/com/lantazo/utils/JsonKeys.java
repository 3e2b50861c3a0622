package com.lantazo.utils;

/**
 * Key names for request and response maps, read under this name by several screens. It is the
 * same key table as {@link ApiKeys}: every name declared there reads the same map entry here.
 * The names below are the ones only this table spells.
 */
public class JsonKeys extends ApiKeys {

	/**
	 * Keys of the transaction history reply (the same reply that InvestmentSummaryFragment reads
	 * through ApiKeys): the item details travel under "fn", the item id under logId, the time
	 * under "tm", and the record count under "tr".
	 */
	public static String HISTORY_LIST = investmentList;
	public static String DETAILS = fileName;
	public static String UNITS = units;
	public static String TRANSACTION_ID = logId;
	public static String TRANSACTION_TIME = timestamp;
	public static String TO_OR_FROM = direction;
	public static String TOTAL_RECORDS = transactionRef;
	public static String STATUS_LIST = "sttsList";
}
