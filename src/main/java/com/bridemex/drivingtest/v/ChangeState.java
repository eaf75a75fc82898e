/*
 * Holds one row of the documents table, filled by getChangeStates from columns 1 and 2.
 */
package com.bridemex.drivingtest.v;

public class ChangeState {
    public String id;
    public String text;
}
