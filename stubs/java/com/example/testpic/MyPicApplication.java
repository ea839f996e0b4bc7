// Stand-in for the photo picker's MyPicApplication (com.example.testpic): the picker's setting
// the publish screens read, the most pictures one item may have.
package com.example.testpic;

public class MyPicApplication {

	public static int photonum = 9;
}
