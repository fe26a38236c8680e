package com.rendara.data;

/**
 * One filter condition of a VOD query (params.conditions); the app sends none.
 */
public class ConditionsItem {
}
