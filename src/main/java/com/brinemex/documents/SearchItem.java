/*
 * Describes one search request: the text to find, a SearchMode, a set of SearchOption flags and a
 * set of SearchScope values. Options and scopes are never left null: when none is given they fall
 * back to an empty option set and to PAGE_TEXT alone. The sets passed in are stored and returned
 * as the same objects, so later changes a caller makes to them show up in this item.
 */
package com.brinemex.documents;

import com.brinemex.documents.enums.SearchMode;
import com.brinemex.documents.enums.SearchOption;
import com.brinemex.documents.enums.SearchScope;

import java.util.EnumSet;

public class SearchItem {
   /**
    * LITERAL survives only in the one-argument constructor; the other constructors and
    * setSearchMode store whatever mode is passed, null included.
    */
   private SearchMode searchMode = SearchMode.LITERAL;
   private String searchText;
   private EnumSet<SearchScope> searchScopes;
   private EnumSet<SearchOption> searchOptions = 
      EnumSet.noneOf(SearchOption.class);

   public void setSearchMode(SearchMode searchMode) {
      this.searchMode = searchMode;
   }

   public SearchItem(String searchText,SearchMode searchMode) {
      this.searchScopes = EnumSet.of(SearchScope.PAGE_TEXT);
      this.searchText = searchText;
      this.searchMode = searchMode;
   }
   public String getSearchText() {
      return searchText;
   }
   public SearchItem(String searchText,SearchMode searchMode, 
      EnumSet<SearchOption> searchOptions) {
      this.searchScopes = EnumSet.of(SearchScope.PAGE_TEXT);
      this.searchText = searchText;
      this.searchMode = searchMode;
      this.searchOptions = searchOptions;

      // A null option set is replaced by an empty one, so callers can test membership without a
      // null check.
      if(searchOptions == null)
         this.searchOptions = EnumSet.noneOf(SearchOption.class);
   }

   public EnumSet<SearchOption> getSearchOptions() {
      return searchOptions;
   }

   public void setSearchScopes(EnumSet<SearchScope> searchScope) {
      this.searchScopes = searchScope;

      // A null scope set falls back to PAGE_TEXT, the same default the constructors use.
      if (searchScope == null)
         this.searchScopes = EnumSet.of(SearchScope.PAGE_TEXT);
   }
   
   public void setSearchOptions(EnumSet<SearchOption> searchOptions) {
      this.searchOptions = searchOptions;
      if (searchOptions == null)
         this.searchOptions = EnumSet.noneOf(SearchOption.class);
   }

   public EnumSet<SearchScope> getSearchScopes() {
      return searchScopes;
   }

   public SearchMode getSearchMode() {
      return searchMode;
   }
   
   public SearchItem(String searchText) {
      this.searchScopes = EnumSet.of(SearchScope.PAGE_TEXT);
      this.searchText = searchText;
   }
   
   public void setSearchText(String searchText) {
      this.searchText = searchText; 
   }
   
   public SearchItem(String searchText, SearchMode searchMode,
      EnumSet<SearchOption> searchOptions, EnumSet<SearchScope> searchScope) {
      // This PAGE_TEXT default is overwritten by the argument a few lines down and restored only
      // when that argument is null.
      this.searchScopes = EnumSet.of(SearchScope.PAGE_TEXT);
      this.searchText = searchText;
      this.searchMode = searchMode;
      this.searchOptions = searchOptions;
      this.searchScopes = searchScope;

      if (searchOptions == null)
         this.searchOptions = EnumSet.noneOf(SearchOption.class);
      if (searchScope == null)
         this.searchScopes = EnumSet.of(SearchScope.PAGE_TEXT);
   }
}
