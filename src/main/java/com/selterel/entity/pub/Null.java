/*
 * Declares an empty class with no fields or methods.
 */
package com.selterel.entity.pub;

public class Null {
	
}
