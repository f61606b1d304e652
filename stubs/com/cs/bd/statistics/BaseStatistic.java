// Stand-in for the maker's statistics SDK: the base of the app's statistics records.
package com.cs.bd.statistics;

public class BaseStatistic {
}
