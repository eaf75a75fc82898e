/*
 * One row of the permissions table: the id from column 0, the name from column 1.
 */
package com.bridemex.drivingtest.v;

public class PermissionOption {
    public String name;
    public String id;
}
