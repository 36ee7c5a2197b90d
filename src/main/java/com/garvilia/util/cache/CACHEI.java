/*
 * Contract for a keyed cache covering lookup, generation on a miss, storage, clearing and a debug
 * summary.
 */
package com.garvilia.util.cache;

public interface CACHEI
{
   Object      CheckCacheForObject(Object Obj);
   
   void        ClearCache();
   
   Object      GetData(Object Obj);
   
   String      GetDebugString();  
   
   void        PutDataByObject(Object Obj, Object Data);
   
   Object      GenerateCacheForObject(Object Obj);
}
