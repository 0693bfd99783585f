/*
 * Pairs a user state code with its count, both defaulting to zero.
 */
package com.example.longunion.Model;

public class UserStatisticsModel {

    public int UserState=0;
    public int StateCount=0;
}
