/*
 * Deep-copies an object by serializing it into an in-memory byte array and then deserializing a
 * new object graph from those bytes.
 */
package com.renletra.learnlanguage.v4purple.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CloneObjectUtils
{
    /**
     * The object and everything it references must be Serializable; otherwise the IOException is
     * printed and null is returned. A null result can therefore mean either a null input or a
     * failed copy.
     */
    public static <T> T cloneObject(T t)
    {
        T clonedT = null;
        ByteArrayInputStream in = null;
        ObjectInputStream oi = null;
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;

        try
        {
            bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            oo.writeObject(t);
            in = new ByteArrayInputStream(bo.toByteArray());
            oi = new ObjectInputStream(in);
            // The cast is unchecked, but the object read back has the same class as the one
            // written.
            clonedT = (T) oi.readObject();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (oo != null) oo.close();
                if (oi != null) oi.close();
                if (bo != null) bo.close();
                if (in != null) in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return clonedT;
    }

}
