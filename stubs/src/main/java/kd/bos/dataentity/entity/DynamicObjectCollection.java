/*
 * Stand-in for the host platform's DynamicObjectCollection: a list of DynamicObjects, used for
 * entry rows and for bills collected in memory.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
