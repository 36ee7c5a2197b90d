package com.garvilia.util;

/**
* Param storage implementation that does NOT make changes
* to the stored strings that would make them NOT binary safe.
*/
public interface BINARYSAFEPARAMSTORAGE extends PARAMSTORAGE 
  {
  }
