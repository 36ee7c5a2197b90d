package com.garvilia.util.j12;

import com.garvilia.util.BASEOBJ;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.BINARYSAFEPARAMSTORAGE;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DATACODERPARAMS;
import com.garvilia.util.DATE;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.PARAMSTORAGE;
import com.garvilia.util.RESULTOBJ;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRINGTABLE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TRACERI;
import com.garvilia.util.dynamic.DEBUGINFOI;
import com.garvilia.util.dynamic.DESCRIBABLEOBJECTI;
import com.garvilia.util.dynamic.INITABLEOBJECTI;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class REFLECTOOLS
{
    public static final String CLASS                = "REFLECTOOLS";
    public static final boolean DONT_TRACE_STACK    = false;

    private static final String PARAM_CLASSNAME     = "EncClassName";

    public static final String X_CustomClass            = "CustomClass";
    public static final String X_CustomClass_ATTR_Class = "Class";

    public static final int Convert_Store_STRINGCOLLECTION_in_DATACODER = 1;
    public static final int Convert_Do_Not_Include_Unconvertable_Types  = 2;
    private static final Object ConvertResult_UnhandledType = new Object();

    public static final boolean Fields_AllFieldsFromDeclaredClass   = true;
    public static final boolean Fields_PublicFieldsFromAnyClass     = false;

    /**
     CallMethod - This method-invocation convenience method will try to execute a method of a particular name

     @param      methodName              name
     @param      onObject                on
     @param      forClass                for
     @param      paramClasses            classes
     @param      paramValues             values
     @param      mc                      mc

     @return     RESULTOBJ  The result of the method call
     */
    public static RESULTOBJ CallMethod(String methodName, Object onObject, String forClass, Class paramClasses[], Object paramValues[], TRACERI mc)
    {
        return CallMethod(methodName, onObject, forClass, paramClasses, paramValues, true, mc);
    } //CallMethod


    /**
     CallMethod - This method-invocation convenience method will try to execute a method of a particular name

     @param      methodName              name
     @param      onObject                on
     @param      forClass                for
     @param      paramClasses            classes
     @param      paramValues             values
     @param      traceStackOnError       trace stack  Should a stack be traced for encountered exceptions?
     @param      mc                      mc

     @return     RESULTOBJ  The result of the method call
     */
    public static RESULTOBJ CallMethod(String methodName, Object onObject, String forClass, Class paramClasses[], Object paramValues[], boolean traceStackOnError, TRACERI mc)
    {
        RESULTOBJ result = new RESULTOBJ(mc);

        try
        {
            Class clazz = Class.forName(forClass);
            result = CallMethod(methodName, onObject, clazz, paramClasses, paramValues, mc); //Exception.
        }
        catch (Throwable t)
        {
            if (traceStackOnError)
            {
                BASEOBJ.TraceError("Exception encountered:", t, mc);
            }
            else
            {
                BASEOBJ.Trace("Exception encountered: " + t, mc);
            }
            result.AppendError("Class not found: ( "+forClass+" )");
            result.AddThrowable(t);
        }
        return result;
    } //CallMethod


    /**
     CallMethod - This method-invocation convenience method will try to execute a method of a particular name

     @param      methodName      the String name of the method you want to invoke
     @param      onObject        the Object you want to invoke the method on (use null for a static method)
     @param      forClass        the class in which the public method is looked up
     @param      paramClasses
     @param      paramValues
     @param      mc              MCTRACE

     @return     RESULTOBJ  The result of the method call
     */
    public static RESULTOBJ CallMethod(String methodName, Object onObject, Class forClass, Class paramClasses[], Object paramValues[], TRACERI mc)
    {
        BASUTIL.AssertString(methodName, "methodName is required.");
        BASUTIL.AssertReq(forClass, "forClass");

        if (paramClasses == null)
        {
            BASUTIL.Assert(paramValues == null, "Classes array was not set, but values array was.");
        }
        else
        if (paramValues == null)
        {
            BASUTIL.Throw("Values array was not set, but classes array was.");
        }
        else
        {
            BASUTIL.Assert(paramClasses.length == paramValues.length, "Number of classes ("+paramClasses.length+") did not match values ("+paramValues.length+")");
        }

        BASEOBJ.TraceCall("CallMethod: ( "+methodName+" )", mc);
        RESULTOBJ result = new RESULTOBJ(mc); //Default success = false.

        try
        {
            Method m = forClass.getMethod(methodName, paramClasses);

            //
            //  Invoke the method.
            //
            result.SetResultObject(m.invoke(onObject, paramValues));
            result.SetSuccessFlag(true);
        }
        catch (NoSuchMethodException nsme)
        {
            STRINGCOLLECTION col = GetMethodListingForClass(forClass, BASEOBJ.GetMC(mc));
            String errStr = "Exception encountered when executing method ( "+methodName+" ) on class ( "+forClass.getName()+" ):"
                +'\n'+"Methods:"+'\n'
                +col.GetListing("\n", true);
            BASEOBJ.TraceError(errStr, nsme, mc);
            result.AppendError(errStr+": "+nsme);
            result.AddThrowable(nsme);
        }
        catch (Exception e)
        {
            BASEOBJ.TraceError("Exception encountered:", e, mc);
            result.AppendError("Exception encountered when executing method ( "+methodName+" ): "+e);
            result.AddThrowable(e);
        }

        return result;
    } //CallMethod


    /**
     Clears all public non-static, non-final fields to their default values.
     */
    public static void ClearAllPublicFields(Object obj, TRACERI mc)
    {
        Map fieldsTable = CreateFieldsTable(obj, Fields_PublicFieldsFromAnyClass); //All public fields from any class...
        Collection entries = fieldsTable.entrySet();

        try
        {
            Iterator iterator = entries.iterator();
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                ClearField((Field) entry.getValue(), obj); //Exception.
            }
        }
        catch (Exception e)
        {
            BASEOBJ.TraceError("Exception encountered:", e, mc);
        }
    } //ClearAllPublicFields


    /**
     Not publicized...
     */
    private static void ClearField(Field field, Object obj) throws Exception
    {
        Class fieldType = field.getType();
        int mod = field.getModifiers();
        if (   !Modifier.isStatic(mod)
            && !Modifier.isFinal(mod)
            )
        {
            //
            //  Primitive types must be handled specially.
            //
            if (fieldType.isPrimitive())
            {
                //
                //  Primitive types
                //
                if (fieldType == Boolean.TYPE)
                {
                    field.setBoolean(obj, false);
                }
                else
                if (fieldType == Byte.TYPE)
                {
                    field.setByte(obj, (byte) 0);
                }
                else
                if (fieldType == Character.TYPE)
                {
                    field.setChar(obj, '\0');
                }
                else
                if (fieldType == Double.TYPE)
                {
                    field.setDouble(obj, 0);
                }
                else
                if (fieldType == Float.TYPE)
                {
                    field.setFloat(obj, 0);
                }
                else
                if (fieldType == Integer.TYPE)
                {
                    field.setInt(obj, 0);
                }
                else
                if (fieldType == Long.TYPE)
                {
                    field.setLong(obj, 0);
                }
                else
                if (fieldType == Short.TYPE)
                {
                    field.setShort(obj, (short) 0);
                }
            }
            else
            {
                field.set(obj, null);
            }
        }
    } //ClearField


    /**
     ConvertObjectToValueString
     */
    public static String ConvertObjectToValueString(Object valObj, Class fieldType, int optionFlags, MCTRACE mc)
    {
        BITFLAGS options = new BITFLAGS(optionFlags);
        String valueStr = null;

        if (valObj != null)
        {
            if (fieldType == STRINGCOLLECTION.class)
            {
                if (options.IsSet(Convert_Store_STRINGCOLLECTION_in_DATACODER))
                {
                    DATACODER coder = new DATACODER('A', mc);
                    STRINGCOLLECTION col    = (STRINGCOLLECTION) valObj;
                    int count   = col.GetSize();

                    if (count > 0)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            coder.AddString(col.ElementAt(i));
                        }
                    }

                    valueStr = coder.GetDataString();
                }
                else
                {
                    valueStr = ((STRINGCOLLECTION) valObj).GetCommaList();
                }
            }
            else
            {
                boolean useGenericToString = true;

                if (options.IsSet(Convert_Do_Not_Include_Unconvertable_Types))
                {
                    useGenericToString = IsConvertableType(fieldType);
                }

                if (useGenericToString)
                {
                    valueStr = valObj.toString();
                }
            }
        }

        return valueStr;
    } //ConvertObjectToValueString




    /**
     ConvertStringValueToObject
     */
    public static Object ConvertStringValueToObject(String strValue, Class fieldType, int optionFlags, MCTRACE mc)
    {
        String fName = "ConvertStringValueToObject";
        Object obj = null;

        BITFLAGS options = new BITFLAGS(optionFlags);

        if (strValue != null)
        {
            if (fieldType == Boolean.TYPE || fieldType == Boolean.class)
            {
                boolean bool = CONVERT.StrToBool(strValue);
                obj = new Boolean(bool);
            }
            else
            if (fieldType == String.class)
            {
                obj = strValue;
            }
            else
            if (fieldType == Integer.TYPE || fieldType == Integer.class)
            {
                if (strValue.length() == 0)
                {
                    strValue = "0"; //Proper default for blank value...
                }

                int it = CONVERT.StrToInt(strValue, Integer.MIN_VALUE);

                if (it != Integer.MIN_VALUE)
                {
                    //If the conversion fails, it will return the default value...
                    obj = new Integer(it);
                }
            }
            else
            if (fieldType == Long.TYPE || fieldType == Long.class)
            {
                long lng = CONVERT.StrToLong(strValue, Long.MIN_VALUE);

                if (lng != Long.MIN_VALUE)
                {
                    //If the conversion fails, it will return the default value...
                    obj = new Long(lng);
                }
            }
            else
            if (fieldType == Double.TYPE || fieldType == Double.class)
            {
                double d = CONVERT.StrToDouble(strValue, Double.MIN_VALUE);

                if (d != Double.MIN_VALUE)
                {
                    //If the conversion fails, it will return the default value...
                    obj = new Double(d);
                }
            }
            else
            if (fieldType == DATE.class)
            {
                obj = new DATE(strValue);
            }
            else
            if (fieldType == Date.class)
            {
                try
                {
                    obj = new Date(Date.parse(strValue));
                }
                catch (IllegalArgumentException e)
                {
                    mc.TraceError(fName+": Unable to parse date ( "+strValue+" ): "+e);
                    obj = ConvertResult_UnhandledType;
                }
            }
            else
            if (fieldType == STRINGCOLLECTION.class)
            {
                STRINGCOLLECTION col = new STRINGCOLLECTION(mc);

                DATACODER decoder = options.IsSet(REFLECTOOLS.Convert_Store_STRINGCOLLECTION_in_DATACODER)
                    ? DATACODER.GetDataCoder(strValue, false, mc)
                    : null;

                if (decoder != null)
                {
                    while (decoder.HasMoreData())
                    {
                        col.AddItem(decoder.GetString());
                    }
                }
                else
                {
                    col.AddList(strValue);
                }

                obj = col;
            }
            else
            {
                mc.TraceError("ConvertStringValueToObject: Unhandled field type: "+fieldType+" Value ( "+strValue+" )");
                obj = ConvertResult_UnhandledType;
            }
        }

        return obj;
    } //ConvertStringValueToObject


    /**
     Not publicized...

     @param  value  objects
     @param  fieldType  type of the field targeted
     @param  conversionFlags  see Convert_* constants

     @return possibly converted object, if conversion was necessary and possible
     */
    private static Object ConvertValueIfNeeded(Object value, Class fieldType, int conversionFlags, MCTRACE mc)
    {
        String fName = "ConvertValueIfNeeded";

        //
        //  A String value given for a field of another type is converted into that type.
        //
        if (value != null && value.getClass() == String.class && fieldType != String.class)
        {
            Object convValue = ConvertStringValueToObject((String) value, fieldType, conversionFlags, mc);

            if (convValue != ConvertResult_UnhandledType)
            {
                value = convValue;
            }
            else
            {
                mc.TraceError(fName+": Unable to convert String ( "+value+" ) into a type ( "+fieldType+" ) expect more errors...");
            }
        }

        return value;
    } //ConvertValueIfNeeded




    /**
     CopyFields
     */
    public static void CopyFields(Object source, Object dest, boolean declaredFields, MCTRACE mc)
    {
        if (!source.getClass().equals(dest.getClass()))
        {
            throw new RuntimeException("Attempted to call CopyFields() on objects with different classes.");
        }

        // The values are copied as they are: a value turned into a string can't always be turned back.
        Map fields = CreateFieldsTable(source, declaredFields);
        String fieldName;

        Iterator it = fields.keySet().iterator();
        while (it.hasNext())
        {
            fieldName = (String) it.next();
            SetValue(dest, fieldName, GetValue(source, fieldName, mc), mc);
        }

    }


    /**
     * Creates a Map of field names to Field objects.

     @param  obj  the Object to get the class from
     @param  declaredFieldsOnly  boolean  Only include the fields declared in the particular class itself (not super classes...)?

     @return Map   hashtable of fields
     */
    public static Map CreateFieldsTable(Object obj, boolean declaredFieldsOnly)
    {
        return CreateFieldsTable(obj.getClass(), declaredFieldsOnly);
    } //CreateFieldsTable


    /**
     Creates a Map of field names to Field objects.

     @param  clazz  the Class object from which to get the object's meta-data
     @param  declaredFieldsOnly  boolean  Only include the fields declared in the particular class itself (not super classes...)?

     @return Map   hashtable of fields
     */
    public static Map CreateFieldsTable(Class clazz, boolean declaredFieldsOnly)
    {
        Field[] fieldsArray = declaredFieldsOnly ? clazz.getDeclaredFields() : clazz.getFields();
        Map fields = new HashMap();

        for (int i = 0; i < fieldsArray.length; i++)
        {
            Field field = fieldsArray[i];
            fields.put(field.getName(), field);
        }

        return fields;
    } //CreateFieldsTable


    /**
     Creates an instance of the given class; errors are traced, not thrown.

     @param      cls        cls  the Class object from which to get the object's meta-data
     @param      parameterTypes  parameter Type s
     @param      parameterArgs  param s
     @param      traceStackOnError trace stack on error
     @param      mc         mc

     @return     Object     Object    The created Object (constructor was accessible) or <CODE>null</CODE>
     */
    public static Object CreateInstance(Class cls, Class[] parameterTypes, Object[] parameterArgs, boolean initObjectIfDesired, boolean traceStackOnError, MCTRACE mc)
    {
        Object createdObject = null;
        Constructor constructor = null;

        try
        {
            String desc = null;

            //
            //  !!!
            //  Constructors must be declared public.
            //
            constructor = cls.getConstructor(parameterTypes);

            createdObject = constructor.newInstance(parameterArgs);

            if (createdObject instanceof MCTRACE.MCTRACEACCEPTORI)
            {
                ((MCTRACE.MCTRACEACCEPTORI) createdObject).SetMC(mc);
            }

            if (createdObject instanceof DESCRIBABLEOBJECTI)
            {
                desc = ((DESCRIBABLEOBJECTI) createdObject).GetDescription();
            }

            if (initObjectIfDesired)
            {
                InitInitableObject(createdObject);
            }

            mc.Trace("Created object "+((desc != null) ? "( "+desc+" )" : "")+": "+createdObject);
        }
        catch (Throwable t)
        {
            String info =
                "Class ( "+cls+" )"
                +      "\nConstructor:     "+((constructor == null) ? "Null" : constructor.toString())
                +      "\nParameter Types: "+((parameterTypes == null) ? "N/A" : CONVERT.ArrayToList(parameterTypes, ","))
                +      "\nParameter Args:  "+((parameterTypes == null) ? "N/A" : CONVERT.ArrayToList(parameterArgs, ","))
                +      "\nInit object?     "+initObjectIfDesired;

            if (traceStackOnError)
            {
                mc.TraceError("Exception encountered: "+info, t);
            }
            else
            {
                mc.TraceError("Exception encountered: "+info+" "+t);
            }
        }

        return createdObject;
    } //CreateInstance


    /**
     Creates a Map of method names to Method objects.

     @param  clazz  the Class object from which to get the object's meta-data

     @return Map   hashtable of methods
     */
    public static Map CreateMethodsTable(Class clazz)
    {
        //
        //  GetMethods also returns public methods of superclasses.
        //
        Method[] methods = clazz.getMethods();
        Map map = new HashMap();

        for (int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            map.put(method.getName(), method);
        }

        return map;
    } //CreateMethodsTable


    /**
     CreateObject - This method is a convenience for using CreateObject()

     @param             iniClassNameKey    key for what class to create for an object
     @param             defaultClassName   the default class name
     @param             parameterClassNames  an array the types of parameters required
     @param             parameterArgs      the arguments needed
     @param             mc                 the MCTRACE

     @return Object
     */
    public static Object CreateObject(String iniClassNameKey, String defaultClassName, String[] parameterClassNames, Object[] parameterArgs, MCTRACE mc)
    {
        Object obj = null;

        //
        //  Make the classes array
        //
        int paramCount = (parameterClassNames != null) ? parameterClassNames.length : 0;
        Class[] parameterTypes = new Class[paramCount];

        int paramIdx = 0; //Keep this outside the loop

        boolean paramsSet = false;

        try
        {
            for (paramIdx = 0; paramIdx < parameterTypes.length; paramIdx++)
            {
                parameterTypes[paramIdx] = Class.forName(parameterClassNames[paramIdx]);
            }

            paramsSet = true;
        }
        catch (Exception e)
        {
            mc.TraceError("Exception encountered while creating Class object for parameter("+paramIdx+") : ( "+parameterClassNames[paramIdx]+" ) :", e);
        }

        if (paramsSet)
        {
            obj = CreateObject(iniClassNameKey, defaultClassName, parameterTypes, parameterArgs, mc);
        }

        return obj;
    } //CreateObject


    /**
     CreateObject <BR>
     No parameters required in the constructor

     @param  defaultClassName  the default class name

     @return  Object
     */
    public static Object CreateObject(String defaultClassName, MCTRACE mc)
    {
        return CreateObject(null, defaultClassName, true, mc);
    } //CreateObject


    /**
     CreateObject <BR>
     No parameters required in the constructor

     @param  iniClassNameKey  the key in INI file
     @param  defaultClassName  the default class name

     @return Object
     */
    public static Object CreateObject(String iniClassNameKey, String defaultClassName, MCTRACE mc)
    {
        return CreateObject(iniClassNameKey, defaultClassName, true, mc);
    } //CreateObject


    /**
     CreateObject <BR>
     No parameters required in the constructor

     @param  iniClassNameKey  the key in INI file
     @param  defaultClassName  the default class name

     @return Object
     */
    public static Object CreateObject(String iniClassNameKey, String defaultClassName, boolean initObjectIfDesired, MCTRACE mc)
    {
        Class[] parameterTypes  = null;
        Object[] args           = null;

        return CreateObject(iniClassNameKey, defaultClassName, parameterTypes, args, initObjectIfDesired, true, mc);
    } //CreateObject


    /**
     CreateObject

     @param  iniClassNameKey  Key pointing to the full class name of the object to be created...
     @param  defaultClassName fallback...
     @param  parameterTypes  the constructor's parameter types
     @param  parameterArgs

     @return Object
     */
    public static Object CreateObject(String iniClassNameKey, String defaultClassName, Class[] parameterTypes, Object[] parameterArgs, MCTRACE mc)
    {
        return CreateObject(iniClassNameKey, defaultClassName, parameterTypes, parameterArgs, true, true, mc);
    } //CreateObject


    /**
     CreateObject <BR>
     Will retrieve the class name from SYSACCESS

     @param  iniClassNameKey  Key pointing to the full class name of the object to be created...
     @param  defaultClassName fallback...
     @param  parameterTypes  Class types
     @param  parameterArgs   The parameters to pass to the constructor

     @return  Object <BR>
     */
    public static Object CreateObject(String iniClassNameKey, String defaultClassName, Class[] parameterTypes, Object[] parameterArgs, boolean initObjectIfDesired, boolean traceStackOnError, MCTRACE mc)
    {
        return CreateObject(iniClassNameKey, defaultClassName, parameterTypes, parameterArgs, null, initObjectIfDesired, traceStackOnError, mc);
    } //CreateObject


    /**
     Will try to create an object.  If the given class object is not found, null will be returned.

     @param  iniClassNameKey Profile key
     @param  defaultClassName fallback...
     @param  parameterTypes Java Class parameter types
     @param  parameterArgs Arguments to pass to the constructor.
     @param  classLoaderOrObjectToGetClassLoaderFrom might not want to use context classloader
     @param  initObjectIfDesired Initiate using INITABLEOBJECTI
     @param  traceStackOnError Trace the stack if a requested class or interface is not found.
     @param  mc Trace utility

     @return Object, or <CODE>null</CODE>
     */
    public static Object CreateObject(String iniClassNameKey, String defaultClassName, Class[] parameterTypes, Object[] parameterArgs, Object classLoaderOrObjectToGetClassLoaderFrom, boolean initObjectIfDesired, boolean traceStackOnError, MCTRACE mc)
    {
        Object createdObject = null;
        PARAMACCESS sys = (mc == null) ? null : mc.GetSys();

        int paramCount = (parameterTypes != null) ? parameterTypes.length : 0;
        int argCount   = (parameterArgs != null) ? parameterArgs.length : 0;

        BASUTIL.Assert(paramCount == argCount, "Param count ("+paramCount+") does not match arg count ("+argCount+")");
        ClassLoader classLoader = null;

        if (classLoaderOrObjectToGetClassLoaderFrom instanceof ClassLoader)
        {
            classLoader = (ClassLoader) classLoaderOrObjectToGetClassLoaderFrom;
        }
        else
        if (classLoaderOrObjectToGetClassLoaderFrom != null)
        {
            classLoader = classLoaderOrObjectToGetClassLoaderFrom.getClass().getClassLoader();
        }

        String fullClassName=null;

        if (STRUTIL.IsStringSet(iniClassNameKey) && (sys != null))
        {
            BASUTIL.AssertReq(sys, "MC's SYSACCESS");
            fullClassName = sys.GetParameter(iniClassNameKey, defaultClassName);
        }
        else
        {
            fullClassName = defaultClassName;
        }

        String info = " ( "+fullClassName+" ) INI key ( "+iniClassNameKey+" ) Default Class ( "+defaultClassName+" )";

        if (mc != null)
        {
            mc.TraceCall("CreateObject:"+info);
        }

        if (STRUTIL.IsStringSet(fullClassName))
        {
            Throwable caughtThrowable = null;

            try
            {
                Class cls;

                if (classLoader != null)
                {
                    cls = classLoader.loadClass(fullClassName);
                }
                else
                {
                    cls = Class.forName(fullClassName); //Found a class
                }

                //
                //  !!! Class and constructor must be public  !!!
                //
                createdObject = CreateInstance(cls, parameterTypes, parameterArgs, initObjectIfDesired, traceStackOnError, mc);
            }
            catch (NoClassDefFoundError e)
            {
                caughtThrowable = e;
            }
            catch (ClassNotFoundException e)
            {
                caughtThrowable = e;
            }
            catch (Exception unhandledException) //Hide any unusual Exception...
            {
                if (mc != null)
                {
                    mc.TraceError("Unhandled exception while loading class", unhandledException);
                }
                else
                {
                    System.out.println(unhandledException);
                }
            }


            if (caughtThrowable != null)
            {
                String emsg = "REFLECTOOLS.CreateObject() Exception encountered.  Class loader: "+classLoader;

                if (traceStackOnError)
                {
                    if (mc != null)
                    {
                        mc.TraceError(emsg, caughtThrowable);
                    }
                    else
                    {
                        System.out.println(emsg);
                        caughtThrowable.printStackTrace();
                    }
                }
                else
                {
                    if (mc != null)
                    {
                        mc.Trace(emsg+" "+caughtThrowable);
                    }
                    else
                    {
                        System.out.println(emsg+" "+caughtThrowable);
                    }
                }
            }
        }

        return createdObject;
    } //CreateObject




    /**
     CreateObjectFromDataCoderParams

     @param  encodedDataCoder encoded Data Coder
     @param  mc Message Controller

     @return Object
     */
    public static Object CreateObjectFromDataCoderParams(String encodedDataCoder, MCTRACE mc)
    {
        return CreateObjectFromDataCoderParams(encodedDataCoder, null, mc);
    }


    /**
     CreateObjectFromDataCoderParams

     @param  encodedDataCoder  encoded Data Coder
     @param  classLoaderObject  object whose class loader is used
     @param  mc  Message Controller

     @return Object
     */
    public static Object CreateObjectFromDataCoderParams(String encodedDataCoder, Object classLoaderObject, MCTRACE mc)
    {
        return CreateObjectFromDataCoderParams(encodedDataCoder, classLoaderObject.getClass().getClassLoader(), mc);
    }


    /**
     CreateObjectFromDataCoderParams

     @param  encodedDataCoder  encoded Data Coder
     @param  classLoader  class loader, or <code>null</code> for Class.forName
     @param  mc  Message Controller

     @return Object
     */
    public static Object CreateObjectFromDataCoderParams(String encodedDataCoder, ClassLoader classLoader, MCTRACE mc)
    {
        BASUTIL.AssertString(encodedDataCoder, "encodedDataCoder is required.");

        String fName = "CreateObjectFromDataCoderParams";
        Object createdObject = null;

        DATACODERPARAMS data = new DATACODERPARAMS(encodedDataCoder, mc);
        String className = data.GetParameter(PARAM_CLASSNAME, null);

        if (STRUTIL.IsStringSet(className, true))
        {
            try
            {
                //
                //  See if there is a constructor with a particular type.
                //
                Constructor mcConstructor = null;
                Constructor defaultConstructor = null;
                Class cls;

                if (classLoader != null)
                {
                    cls = classLoader.loadClass(className);
                }
                else
                {
                    cls = Class.forName(className); //Found a class
                }

                Constructor[] constructors = cls.getConstructors();

                for (int i = 0; i < constructors.length; i++)
                {
                    //
                    //  !!! Only public constructors are considered  !!!
                    //
                    Constructor constructor = constructors[i];

                    Class[] params = constructor.getParameterTypes();

                    if (params.length == 1)
                    {
                        Class param = params[0];
                        if (param.equals(MCTRACE.class) || (mc instanceof MCONTROL && param.equals(MCONTROL.class)))
                        {
                            mcConstructor = constructor;
                            break;
                        }
                    }
                    else
                    if (params.length == 0)
                    {
                        defaultConstructor = constructor;
                    }
                }

                if (mcConstructor != null)
                {
                    createdObject = mcConstructor.newInstance(mc);
                }
                else
                if (defaultConstructor != null)
                {
                    createdObject = defaultConstructor.newInstance();
                }
                else
                {
                    mc.TraceError("No supported constuctor was found:\n"+BASUTIL.ArrayToList(constructors, "\n"));
                }

                if (createdObject != null)
                {
                    //
                    //  Now, any DataCoderParams values are loaded into the object's public fields.
                    //
                    LoadFieldsFromParamAccess(createdObject, data, null, mc);
                }
            }
            catch (ClassNotFoundException e)
            {
                mc.TraceError("Class not found ( "+className+" )", e);
            }
            catch (Exception e)
            {
                mc.TraceError("Exception encountered using params:\n"+data, e);
            }
        }
        else
        {
            mc.TraceError("CreateObjectFromDataCoderParams: Classname ( "+PARAM_CLASSNAME+" ) was not set.  Did you create this datacoder using GetEncodedDataCoderForObject( )?");
        }

        return createdObject;
    } //CreateObjectFromDataCoderParams




    /**
     GetAnyField

     @param  clazz  Use an instance method to get the clazz if the object is available.
     @param  fieldName  field Name, case sensitive
     @param  traceObj  used to trace an error if the field is not found at all

     @return Field
     */
    public static Field GetAnyField(Class clazz, String fieldName, TRACERI traceObj)
    {
        Field field = GetField(clazz, fieldName, false, false, traceObj); //public field, don't trace error...

        if (field == null)
        {
            field = GetField(clazz, fieldName, true, true, traceObj); //declared field, trace error...
        }

        return field;
    } //GetAnyField


    /**
     GetClassNameWithoutPackage

     @param  objectOrClass  objects or class

     @return String
     */
    public static String GetClassNameWithoutPackage(Object objectOrClass)
    {
        Class clazz = (objectOrClass instanceof Class) ? (Class) objectOrClass : objectOrClass.getClass();

        //Assuming no default package...
        String packageName = clazz.getPackage().getName();
        String fullClassName = clazz.getName();
        String className = fullClassName.substring(packageName.length()+1);

        return className;
    } //GetClassNameWithoutPackage


    /**
     GetConstantValue

     @param  constantString  constant String
     @param  clazz  Use an instance method to get the clazz if the object is available.
     @param  mc  Message Controller

     @return int
     */
    public static int GetConstantValue(String constantString, Class clazz, MCTRACE mc)
    {
        return GetConstantValue(constantString, clazz, true, mc);
    }


    /**
     GetConstantValue

     @param  constantString  constant String
     @param  clazz  Use an instance method to get the clazz if the object is available.
     @param  throwExceptionOnError  on the event of an unknown value
     @param  mc  mc

     @return int, or -1 if there was an error - assumes that all of the others ARE valid...
     */
    public static int GetConstantValue(String constantString, Class clazz, boolean throwExceptionOnError, MCTRACE mc)
    {
        int val = 0;

        int stringsIntValue = CONVERT.StrToInt(constantString, -1);

        if (stringsIntValue >= 0)
        {
            val = stringsIntValue;
        }
        else
        if (STRUTIL.IsStringSet(constantString))
        {
            final boolean declaredFieldsOnly = false; //Public fields, no matter where...

            Map fieldTable = CreateFieldsTable(clazz, declaredFieldsOnly);

            try
            {
                //Allow for bits.
                String[] fieldNames = STRUTIL.Split(constantString, '|');

                for (int i = 0; i < fieldNames.length; i++)
                {
                    String fieldName  = fieldNames[i].trim();
                    if (STRUTIL.IsStringSet(fieldName))
                    {
                        Field field = (Field) fieldTable.get(fieldName);

                        if (field != null)
                        {
                            Integer inter = (Integer) field.get(null); //The field is static so just pass null
                            int intVal = inter.intValue();
                            val |= intVal;
                        }
                        else
                        {
                            if (fieldName.indexOf("0x") < 0)
                            {
                                mc.TraceError("GetConstantValue: Unknown field ( "+fieldName+" )");
                            }
                            val = -1;
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                mc.TraceError("Exception encountered:", e);
                val = -1;
            }

            if (val == -1)
            {
                if (throwExceptionOnError)
                {
                    BASUTIL.Throw("Invalid constant string: ( "+constantString+" ) for fields:\n"+UTIL12.GetMapContents(fieldTable, null, mc));
                }
                else
                {
                    val = -1;
                }
            }
        }

        return val;
    } //GetConstantValue


    /**
     GetConversionFlagsForParams

     @param      params               params

     @return     int
     */
    public static int GetConversionFlagsForParams(Object params)
    {
        int convertFlags = 0;

        if (params instanceof BINARYSAFEPARAMSTORAGE)
        {
            convertFlags |= Convert_Store_STRINGCOLLECTION_in_DATACODER;
        }

        return convertFlags;
    } //GetConversionFlagsForParams


    /**
     GetDebugInfo

     @param      obj                  obj
     @param      fieldsIncludeDeclaredFieldsOnly  fields  In a descendant object, I might want just the descendant's fields
     @param      mc                   mc

     @return     String
     */
    public static String GetDebugInfo(Object obj, boolean fieldsIncludeDeclaredFieldsOnly, MCTRACE mc)
    {
        STRINGCOLLECTION keysWithValue = new STRINGCOLLECTION(mc);
        Map foundValuesTable = new HashMap();

        Map fields = CreateFieldsTable(obj, fieldsIncludeDeclaredFieldsOnly);

        Set keys = fields.keySet();
        String fieldName;
        Iterator iter = keys.iterator();

        while (iter.hasNext())
        {
            fieldName = (String) iter.next();
            Field field = (Field) fields.get(fieldName);

            try
            {
                int mod = field.getModifiers();
                if ((mod & Modifier.PUBLIC) > 0)
                {
                    Object fieldValue = field.get(obj);

                    if (fieldValue != null)
                    {
                        if (STRUTIL.IsStringSet(fieldValue.toString()))
                        {
                            keysWithValue.AddItem(fieldName);
                            foundValuesTable.put(fieldName, fieldValue);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                mc.TraceError("Execption field ( "+fieldName+" )", e);
            }
        } //while

        STRINGTABLE resultTable = new STRINGTABLE(mc);
        String[] keyArray = keysWithValue.GetArray(true);

        for (int i = 0; i < keyArray.length; i++)
        {
            String key = keyArray[i];
            String val = foundValuesTable.get(key).toString();

            val = STRUTIL.TruncString(val, 100);
            val = STRUTIL.ReplaceCRwithLF(val);
            val = STRUTIL.ReplaceAll(val, "\n", " ");

            resultTable.AddRow(key, val);
        }

        String dbgInfo = "";

        if (obj instanceof DEBUGINFOI)
        {
            dbgInfo = ((DEBUGINFOI) obj).GetDebugInfo(false); //Circular calls VERY likely... Simply don't pass true...
            if (dbgInfo != null)
            {
                dbgInfo = "\n========================"
                         +"\nObject's Debug Info:"
                         +"\n========================"
                         +"\n"+dbgInfo;
            }
        }

        return obj.getClass() + "\n========================\n"
               +resultTable.GetTableContents()
               +dbgInfo;
    } //GetDebugInfo


    /**
     Encodes the object's public non-final fields and its class name into a datacoder string.

     @param  obj  objects

     @return String - encoded datacoder datastring
     */
    public static String GetEncodedDataCoderForObject(Object obj, MCTRACE mc)
    {
        return GetEncodedDataCoderForObject(obj, Fields_PublicFieldsFromAnyClass, mc);
    }


    /**
     Encodes the object's public non-final fields and its class name into a datacoder string.

     @param  obj  objects

     @return String - encoded datacoder datastring
     */
    public static String GetEncodedDataCoderForObject(Object obj, boolean encodeDeclaredFieldsOnly, MCTRACE mc)
    {
        String fName = "REFLECTOOLS.GetEncodedDataCoderForObject";
        DATACODERPARAMS storage = new DATACODERPARAMS(mc);

        SaveFieldsIntoParamStorage(obj, storage, null, encodeDeclaredFieldsOnly, null, mc);

        String currentClassNameValue = storage.GetParameter(PARAM_CLASSNAME, null);

        if (currentClassNameValue == null)
        {
            String className = obj.getClass().getName();
            storage.SetParameter(PARAM_CLASSNAME, className);
        }
        else
        {
            mc.TraceError(fName+": Unable to set class name, because that value was already set.  Param: ( "+PARAM_CLASSNAME+" ) current value ( "+currentClassNameValue+" )");
        }

        return storage.GetDataCoder().GetDataString();
    } //GetEncodedDataCoderForObject


    /**
     GetField

     @param  clazz  Use an instance method to get the clazz if the object is available.
     @param  fieldName  field Name, case sensitive
     @param  declaredField  Use getDeclaredField(fieldName) - field of this class and not superclass
     @param  traceErrorOnFieldNotFound  should not be performed if the field is an expected failure

     @return Field
     */
    public static Field GetField(Class clazz, String fieldName, boolean declaredField, boolean traceErrorOnFieldNotFound, TRACERI traceObj)
    {
        Field field = null;

        try
        {
            field = declaredField ? clazz.getDeclaredField(fieldName) : clazz.getField(fieldName);
        }
        catch (NoSuchFieldException ex)
        {
            if (traceErrorOnFieldNotFound)
            {
                if (declaredField)
                {
                    traceObj.TraceError("No such declared field '"+fieldName+"' for class '"+clazz+"'");
                }
                else
                {
                    traceObj.TraceError("No such public field '"+fieldName+"' for class '"+clazz+"' or it's superinterfaces or superclasses.");
                }
            }
        }

        return field;
    } //GetField


    /**
     GetFieldValueStr

     @param  fieldName  fieldName
     @param  params     storage for parmaeters methods

     @return String - convertable values, or <code>null</code> if the value is set to <code>null</code>
     */
    public static String GetFieldValueStr(Object obj, String fieldName, PARAMSTORAGE params, MCTRACE mc)
    {
        String fName = "GetFieldValueStr";
        String val = null;

        final boolean declaredFieldsOnly = false;
        Map fieldsTable = CreateFieldsTable(obj, declaredFieldsOnly);
        Field field = (Field) fieldsTable.get(fieldName);

        //
        //  The field could be a STRINGCOLLECTION and we need to determine how's best to deal...
        //
        if (field != null)
        {
            try
            {
                Object valObj = field.get(obj);

                if (valObj != null)
                {
                    Class fieldType = field.getType();
                    int convertFlags = GetConversionFlagsForParams(params);

                    val = ConvertObjectToValueString(valObj, fieldType, convertFlags, mc);
                }
            }
            catch (IllegalArgumentException e)
            {
                mc.TraceError("Exception encountered:", e);
            }
            catch (IllegalAccessException e)
            {
                mc.TraceError("Exception encountered:", e);
            }
        }
        else
        {
            mc.TraceError("GetFieldValueStr: Could not find field ( "+fieldName+" )");
        }

        return val;
    } //GetFieldValueStr


    /**
     GetFieldValueStrMap

     @param  obj  objects
     @param  includeEmptyValues  If the field's value is empty, is it retained?
     @param  conversionFlags  see Convert_* constants
     @param  declaredFields  Use declared fields (non-public) or just public fields?
     @param  mc  Message Controller

     @return Map
     */
    public static Map GetFieldValueStrMap(Object obj, boolean includeEmptyValues, int conversionFlags, boolean declaredFields, MCTRACE mc)
    {
        final boolean declaredFieldsOnly = declaredFields;
        Map fieldValueMap = new HashMap();
        Map fieldsMap = CreateFieldsTable(obj, declaredFieldsOnly);
        Set fieldNames = fieldsMap.keySet();
        String fieldName;
        String fieldValue;

        for (Iterator iterator = fieldNames.iterator(); iterator.hasNext(); )
        {
            fieldName  = (String) iterator.next();
            fieldValue = GetValueString(obj, fieldName, conversionFlags, mc);

            if (includeEmptyValues || STRUTIL.IsStringSet(fieldValue))
            {
                fieldValueMap.put(fieldName, fieldValue);
            }
        }

        return fieldValueMap;
    } //GetFieldValueStrMap


    /**
     Gets a public Method, or <code>null</code> if it can't be found.

     @param      clazz
     @param      methodName
     @param      paramTypes

     @return     Method
     */
    public static Method GetMethod(Class clazz, String methodName, Class[] paramTypes)
    {
        Method m = null;

        try
        {
            m = clazz.getMethod(methodName, paramTypes);
        }
        catch (Throwable e) //Method not found
        {
        }

        return m;
    }


    /**
     GetMethodListingForClass

     @param  forClass  for which class

     @return STRINGCOLLECTION
     */
    public static STRINGCOLLECTION GetMethodListingForClass(Class forClass, MCTRACE mc)
    {
        STRINGCOLLECTION col = new STRINGCOLLECTION(mc);

        //
        //  GetMethods also returns public methods of superclasses.
        //
        Method[] methods = forClass.getMethods();

        for (int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];

            StringBuffer buf = new StringBuffer();

            buf.append(method.getReturnType().getName());
            buf.append(" ").append(method.getName()).append("(");

            Class[] params = method.getParameterTypes();
            if (params.length > 0)
            {
                for (int j = 0; j < params.length; j++)
                {
                    Class clazz = params[j];

                    if (j > 0)
                    {
                        buf.append(",");
                    }

                    buf.append(" ").append(clazz.getName());
                }
            }

            buf.append(" )");

            col.AddItem(buf.toString());
        }

        return col;
    } //GetMethodListingForClass


    /**
     GetPublicConstantValueString

     @param   clazz clazz
     @param   fieldName fieldName
     @param   traceError trace Error
     @param   mc message controller

     @return String
     */
    public static String GetPublicConstantValueString(Class clazz, String fieldName, boolean traceError, MCTRACE mc)
    {
        String value=null;
        String err=null;
        Throwable th = null;

        try
        {
            Field field = clazz.getField(fieldName);

            if (field != null)
            {
                Class type = field.getType();

                value = field.get(null)+"";
            }
            else
            {
                err = "Unknown field: ( "+fieldName+" )";
            }
        }
        catch (Exception e)
        {
            err = "Exception encountered:";
            th = e;
        }

        if ((err != null) && traceError)
        {
            mc.TraceError(err, th);
        }

        return value;
    } //GetPublicConstantValueString


    /**
     GetValue

     Gets a value through a public Get/get method, or otherwise from a public non-final field.

     @param  fieldName
     @return value
     */
    public static Object GetValue(Object obj, String fieldName, MCTRACE mc)
    {
        String fName = "REFLECTOOLS.SetValue";
        BASUTIL.AssertReq(obj, "obj");
        BASUTIL.AssertReq(mc, "mc");
        BASUTIL.AssertString(fieldName, "fieldName is required");

        Object value        = null;
        boolean getterCalled    = false;
        boolean valueSet    = false;

        String getMethodName = "Get"+fieldName;
        String lowercaseGetMethodName = "get"+fieldName;

        Class clazz = obj.getClass();

        Method getMethod = GetMethod(clazz, getMethodName, null);

        if (getMethod == null)
        {
            getMethod = GetMethod(clazz, lowercaseGetMethodName, null);
        }

        if (getMethod != null)
        {
            if (getMethod.getDeclaringClass() != Object.class)
            {
                //
                //  Call get method
                //
                try
                {
                    getterCalled = true;
                    value = getMethod.invoke(obj, null);
                    valueSet = true;
                }
                catch (Exception e)
                {
                    mc.TraceError("Exception encountered while getting value ( "+value+" ) via method ( "+getMethodName+" ) :", e);
                }
            }
        }

        if (!getterCalled)
        {
            Field field = GetField(clazz, fieldName, true, false, mc); //declared field, don't trace error...

            if (field == null)
            {
                field = GetField(clazz, fieldName, false, false, mc); //public field, don't trace error...
            }

            if (field != null)
            {
                try
                {

                    int modifiers = field.getModifiers();

                    if (!Modifier.isPublic(modifiers) || Modifier.isFinal(modifiers))
                    {
                        //Illegal
                    }
                    else
                    {
                        value = field.get(obj);
                        valueSet = true;
                    }
                }
                catch (Exception e)
                {
                    mc.TraceError("Exception encountered for field name ( "+fieldName+" ) field: "+field, e);
                }
            }
        }

        return value;
    } //GetValue


    /**
     GetValueString

     @param  obj  objects
     @param  fieldName  field Name, case sensitive
     @param  mc  Message Controller

     @return String
     */
    public static String GetValueString(Object obj, String fieldName, MCTRACE mc)
    {
        return GetValueString(obj, fieldName, 0, mc);
    }


    /**
     GetValueString

     @param  obj  objects
     @param  fieldName  field Name, case sensitive
     @param  conversionFlags  see Convert_* constants
     @param  mc  Message Controller

     @return String
     */
    public static String GetValueString(Object obj, String fieldName, int conversionFlags, MCTRACE mc)
    {
        String strValue = null;

        Object value = GetValue(obj, fieldName, mc);
        if (value != null)
        {
            strValue = ConvertObjectToValueString(value, value.getClass(), conversionFlags, mc);
        }

        return strValue;
    } //GetValueString


    /**
     InitInitableObject

     @param  obj  INITABLEOBJECTI

     @return void
     */
    public static void InitInitableObject(Object obj)
    {
        if (obj instanceof INITABLEOBJECTI)
        {
            ((INITABLEOBJECTI) obj).Init();
        }
    } //InitInitableObject


    /**
     Check all super classes and superinterfaces for this interface implementation

     @param  clazz    class to inspect
     @param  interfaceClazz        interface which must be implemented
     @return result - did the class implement the interface?
     */
    public static boolean Implements(Class clazz, Class interfaceClazz)
    {
        BASUTIL.Assert(interfaceClazz.isInterface(), "Given 'interface' class was not an interface"); //This is fast and cheap...

        boolean implementsGivenInterface = false;
        Class[] implementedInterfaces = clazz.getInterfaces();

        for (int i = 0; i < implementedInterfaces.length; i++)
        {
            Class inFace = implementedInterfaces[i];
            if (inFace == interfaceClazz)
            {
                implementsGivenInterface = true;
                break;
            }
            else
            {
                //
                //  Check the superinterface...
                //
                implementsGivenInterface = REFLECTOOLS.Implements(inFace, interfaceClazz);

                if (implementsGivenInterface)
                {
                    break;
                }
            }
        }

        if (!implementsGivenInterface)
        {
            Class superClass = clazz.getSuperclass();

            if (superClass != null)
            {
                implementsGivenInterface = REFLECTOOLS.Implements(superClass, interfaceClazz);
            }
        }

        return implementsGivenInterface;
    } //Implements


    /**
     Is a type convertable to a String and back?

     Might not include ALL PRIMITIVES like <code>char.class</code>.

     @param  fieldType
     @return boolean
     */
    public static boolean IsConvertableType(Class fieldType)
    {
        if (   fieldType == String.class
            || fieldType == boolean.class
            || fieldType == Boolean.class
            || fieldType == int.class
            || fieldType == Integer.class
            || fieldType == long.class
            || fieldType == Long.class
            || fieldType == STRINGCOLLECTION.class
            )
        {
            return true;
        }
        else
        {
            return false;
        }
    } //IsConvertableType


    /**
     LoadFieldsFromDataCoderParams

     @param  obj  object
     @param  encodedDataCoder  encoded Data Coder
     @param  mc  Message Controller

     @return void
     */
    public static void LoadFieldsFromDataCoderParams(Object obj, String encodedDataCoder, MCTRACE mc)
    {
        DATACODERPARAMS data       = new DATACODERPARAMS(encodedDataCoder, mc);

        LoadFieldsFromParamAccess(obj, data, null, mc);
    } //LoadFieldsFromDataCoderParams


    /**
     LoadFieldsFromParamAccess

     Any fields stored <code>null</code> values will not be set from PARAMACCESS.
     For example, if a List object is not set, it will remain <code>null</code>.

     @param  obj  objects
     @param  params params
     @param  keyPrefix  prefix string for keys

     @return void
     */
    public static void LoadFieldsFromParamAccess(Object obj, PARAMACCESS params, String keyPrefix, MCTRACE mc)
    {
        Map fields      = CreateFieldsTable(obj, Fields_PublicFieldsFromAnyClass);
        String fieldName;
        String value;
        String paramKeyName;
        int conversionFlags = GetConversionFlagsForParams(params);
        Collection keys     = fields.keySet();

        for (Iterator iter = keys.iterator(); iter.hasNext();)
        {
            fieldName = (String) iter.next();
            paramKeyName = (keyPrefix == null) ? fieldName : keyPrefix+fieldName;
            value = params.GetParameter( paramKeyName, null);

            if (value != null)
            {
                SetValue(obj, fieldName, value, conversionFlags, mc);
            }
        } //for
    } //LoadFieldsFromParamAccess


    /**
     SaveFieldsIntoParamStorage

     @param  obj  objects
     @param  params  STRINGCOLLECTION/STRINGTABLE, DATACODERPARAMS
     @param  keyPrefix  prefix for each hash key...

     @return void
     */
    public static void SaveFieldsIntoParamStorage(Object obj, PARAMSTORAGE params, String keyPrefix, MCTRACE mc)
    {
        SaveFieldsIntoParamStorage(obj, params, keyPrefix, Fields_AllFieldsFromDeclaredClass, null, mc);
    } //SaveFieldsIntoParamStorage


    /**
     SaveFieldsIntoParamStorage

     NOT WELL ENCAPSULATED

     @param  obj  objects
     @param  params  STRINGCOLLECTION/STRINGTABLE, DATACODERPARAMS
     @param  keyPrefix  prefix for each hash key...

     @return void
     */
    public static void SaveFieldsIntoParamStorage(Object obj, PARAMSTORAGE params, String keyPrefix, boolean declaredFieldsOnly, Map htmlOutputFields, MCTRACE mc)
    {
        Map fields      = CreateFieldsTable(obj, declaredFieldsOnly);
        String fieldName;
        Field field;
        List fieldNames = new ArrayList(fields.keySet());
        Collections.sort(fieldNames);
        String key;
        String val;
        int conversionFlags = GetConversionFlagsForParams(params);
        Iterator iter = fieldNames.iterator();

        while (iter.hasNext())
        {
            fieldName = (String) iter.next();
            field = (Field) fields.get(fieldName);

            int modifiers = field.getModifiers();

            if (   (  Modifier.isPublic(modifiers)
                   && !Modifier.isFinal(modifiers)
                   )
                && ((htmlOutputFields == null) || (htmlOutputFields.get(fieldName) != null))
               )
            {
                key = STRUTIL.IsStringSet(keyPrefix) ? (keyPrefix+fieldName) : fieldName;
                val = GetValueString(obj, fieldName, conversionFlags, mc);

                params.SetParameter(key, val);
            }
        } //while
    } //SaveFieldsIntoParamStorage


    /**
     @see SetValue - makes a reflection call to invoke the appropriate setter for a field
     */
    public static boolean SetField(Object obj, String fieldName, String strValue, PARAMACCESS params, MCTRACE mc)
    {
        return SetField(obj, fieldName, strValue, params, true, mc);
    }


    /**
     Sets a public non-final field from a string value, converted to the field's type.

     @see SetValue - makes a reflection call to invoke the appropriate setter for a field
     @return <CODE>true</CODE> if the field was set, <CODE>false</CODE> if not...
     */
    public static boolean SetField(Object obj, String fieldName, String strValue, PARAMACCESS params, boolean traceErrorOnFieldNotFound, MCTRACE mc)
    {
        String fName  = "SetField";
        boolean fieldSet = false;

        final boolean declaredFieldsOnly = false;   //Public fields, no matter where...
        Map fieldsTable = CreateFieldsTable(obj, declaredFieldsOnly);
        Field field = (Field) fieldsTable.get(fieldName);

        if (field != null)
        {
            //
            //  Can't set final fields
            //
            if ((field.getModifiers() & Modifier.FINAL) > 0)
            {
                return false;
            }

            try
            {
                Class fieldType = field.getType();
                Object val = null;

                int convertFlags = GetConversionFlagsForParams(params);
                val = ConvertStringValueToObject(strValue, fieldType, convertFlags, mc);

                if (val != ConvertResult_UnhandledType && (val != null || strValue == null))
                {
                    //Make the assignment...
                    field.set(obj, val);
                    fieldSet = true;
                }
            }
            catch (IllegalArgumentException e)
            {
                mc.TraceError("Exception encountered:", e);
            }
            catch (IllegalAccessException e)
            {
                mc.TraceError("Exception encountered:", e);
            }
        }
        else
        if (traceErrorOnFieldNotFound)
        {
            mc.TraceError("SetField: Unknown field: ( "+fieldName+" )\n"+UTIL12.GetMapContents(fieldsTable, "Fields", mc));
        }

        return fieldSet;
    } //SetField


    /**
     SetValue of a given field.

     Calls a public Set/set method taking the field's type if there is one, otherwise sets the field directly.

     @param  value is used by DataCoderParams to set value...
     @return Returns true if we successfully invoked a setter method or if we successfully set a field value.
     */
    public static boolean SetValue(Object obj, String fieldName, Object value, MCTRACE mc) //is used by DataCoderParams to set value
    {
        return SetValue(obj, fieldName, value, 0, mc);
    }


    /**
     SetValue of a given field.

     Calls a public Set/set method taking the field's type if there is one, otherwise sets the field directly.

     @param  obj the object to set
     @param  fieldName field name, case sensitive
     @param  value is used by DataCoderParams to set value (can be String value, such as "1" or "1,2,ABC,XYZ"), Boolean, Integer, Long, Double
     @return Returns true if we successfully invoked a setter method or if we successfully set a field value.
     */
    public static boolean SetValue(Object obj, String fieldName, Object value, int conversionFlags, MCTRACE mc) //is used by DataCoderParams to set value
    {
        String fName = "REFLECTOOLS.SetValue";
        BASUTIL.AssertReq(obj, "obj");
        BASUTIL.AssertReq(mc, "mc");
        BASUTIL.AssertString(fieldName, "fieldName is required");

        boolean setterCalled = false;
        boolean valueSet    = false;

        String setMethodName = "Set"+fieldName;
        String lowercaseSetMethodName = "set"+fieldName;

        Class clazz = obj.getClass();

        //
        //  Can't always execute a setter, but can manipulate attributes directly
        //
        Field field = GetField(clazz, fieldName, true, false, mc); //declared field, don't trace error...
        Class   fieldType = null;

        if (field == null)
        {
            field = GetField(clazz, fieldName, false, false, mc); //public field, don't trace error...
        }

        if (field != null)
        {
            fieldType = field.getType();

            value = ConvertValueIfNeeded(value, fieldType, conversionFlags, mc); //Try to convert from String given DataCoderParams (STRINGCOLLECTION values...)
        }

        if ((fieldType == null) && (value != null))
        {
            //Is object...
            fieldType = value.getClass();
        }

        if (fieldType != null)
        {
            Method setMethod = GetMethod(clazz, setMethodName, new Class[] { fieldType });


            if (setMethod == null)
            {
                setMethod = GetMethod(clazz, lowercaseSetMethodName, new Class[] { fieldType });
            }

            if (setMethod != null)
            {
                //
                //  Call set method
                //
                try
                {
                    setterCalled = true;
                    setMethod.invoke(obj, value);
                    valueSet = true;
                }
                catch (Exception e)
                {
                    mc.TraceError("Exception encountered while setting value ( "+value+" ) via method ( "+setMethodName+" ) :", e);
                }
            }

            try
            {
                if (!setterCalled && (field != null))
                {
                    //
                    //  A primitive field can't be set to null
                    //
                    if ((value != null) || !fieldType.isPrimitive())
                    {
                        field.set(obj, value);
                        valueSet = true;
                    }
                }
            }
            catch (IllegalAccessException e)
            {
            }
            catch (Exception e)
            {
                mc.TraceError(fName+": Exception setting field ( "+field+" ) to value ( "+value+" ): "+e);
            }
        }
        else
        {
            mc.TraceError("REFLECTOOLS.SetValue: Unknown field( "+fieldName+" )");
        }

        return valueSet;
    } //SetValue


}
