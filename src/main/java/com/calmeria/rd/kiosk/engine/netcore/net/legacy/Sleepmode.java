/*
 * Plain holder for two strings, start and end, which the no-argument constructor sets to empty
 * strings.
 */
package com.calmeria.rd.kiosk.engine.netcore.net.legacy;

//Netcore
public class Sleepmode {
    public String start;
    public String end;

    public Sleepmode(String cStart, String cEnd){
        start = cStart;
        end = cEnd;
    }
    public Sleepmode(){
        start = "";
        end = "";
    }
}
