package com.jh.configmanager;

/** Values the placements file gives placements. */
public class ConfigConstants {
    /** adzUnionType of a placement whose platforms are set up by hand: the one kind that explores. */
    public static final int CUSTOM_ADZ_UNION_TYPE = 1;
}
