package com.velsato.ABCInfra;

/**
 * A user's record, each field starting empty and never null.
 */
public class FormValues
{
	public String userName = "";
	public String password = "";
	public String campId = "";
	public String mobileNumber = "";
}
