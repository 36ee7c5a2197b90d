package com.garvilia.util;

import java.util.Hashtable;
import java.util.Vector;

/**
* The outcome of an operation: success and error flags, the messages and throwables gathered on the way,
* a result object and named properties.  A new result is neither successful nor in error.
*/
public class RESULTOBJ {

   private TRACERI MC;
   private boolean Success;
   private boolean Error;
   private Object ResultObject;
   private StringBuffer Messages = new StringBuffer();
   private Vector Throwables = new Vector();
   private Hashtable Properties = new Hashtable();

   public RESULTOBJ(TRACERI mc) {
      MC = mc;
   } //constructor

   public static RESULTOBJ CreateErrorResult(String msg, TRACERI mc) {
      RESULTOBJ rslt = new RESULTOBJ(mc);
      rslt.AppendError(msg);
      return rslt;
   } //CreateErrorResult

   public static RESULTOBJ CreateSuccessResult(String msg, TRACERI mc) {
      RESULTOBJ rslt = new RESULTOBJ(mc);
      rslt.AppendDebug(msg);
      rslt.SetSuccessFlag(true);
      return rslt;
   } //CreateSuccessResult

   /**
   * Adds an error message; the result is then in error and not successful.
   */
   public void AppendError(String msg) {
      Error = true;
      Success = false;
      AppendMessage(msg);
      if (MC != null)
         MC.TraceError(msg);
   } //AppendError

   public void AppendDebug(String msg) {
      AppendMessage(msg);
      if (MC != null)
         MC.Trace(msg);
   } //AppendDebug

   private void AppendMessage(String msg) {
      if (Messages.length() > 0)
         Messages.append('\n');
      Messages.append(msg);
   } //AppendMessage

   public void AddThrowable(Throwable th) {
      Throwables.addElement(th);
   } //AddThrowable

   public boolean IsErrorFlagSet() {
      return Error;
   } //IsErrorFlagSet

   public boolean IsSuccessFlagSet() {
      return Success;
   } //IsSuccessFlagSet

   public void SetSuccessFlag(boolean success) {
      Success = success;
   } //SetSuccessFlag

   public void SetErrorFlag(boolean error) {
      Error = error;
   } //SetErrorFlag

   /**
   * @return the messages, one a line, followed by the throwables added.
   */
   public String GetAllMessages() {
      StringBuffer all = new StringBuffer(Messages.toString());
      for (int i = 0; i < Throwables.size(); i++)
         all.append('\n').append(Throwables.elementAt(i));
      return all.toString();
   } //GetAllMessages

   public Object GetProperty(String name) {
      return Properties.get(name);
   } //GetProperty

   public void SetProperty(String name, Object value) {
      if (value == null)
         Properties.remove(name);
      else Properties.put(name, value);
   } //SetProperty

   public void SetResultObject(Object obj) {
      ResultObject = obj;
   } //SetResultObject

} //RESULTOBJ
