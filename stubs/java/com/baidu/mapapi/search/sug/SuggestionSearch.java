// Stand-in for the Baidu place suggestion search (there is no search service here).
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
}
