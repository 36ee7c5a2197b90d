package com.garvilia.license;

public class LFKEYS {

	/** Date as String with the date license expires or NULL if never. */
	public static final String EXPIRE_DATE = "ExDate";
	public static final String EXPIRE_DAYS = "ExDays";
	/** Product type this is licensed for */
	public static final String PRODUCT_TYPE = "Type";
	public static final String SSE = "SSE";
	public static final String PPT = "PPT";
	/** Max number of users at the same time across ALL servicing. */
	public static final String MAX_USERS = "MaxUsers";
	/** Max number of users logged into SSL servicings at the same time. */
	public static final String MAX_SSL_USERS = "MaxSSLUsers";
	/** Max number of stations connected to any servicing at the same time. */
	public static final String MAX_STATIONS = "MaxStations";
	/** Max number of stations connected to SSL servicing at the same time. */
	public static final String MAX_SSL_STATIONS = "MaxSSLStations";

} // end LFKEYS
