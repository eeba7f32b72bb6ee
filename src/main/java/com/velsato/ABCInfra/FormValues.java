package com.velsato.ABCInfra;

/**
 * Four free string slots, each starting empty and never null.
 */
public class FormValues
{
	public String first = "";
	public String second = "";
	public String third = "";
	public String fourth = "";
}
