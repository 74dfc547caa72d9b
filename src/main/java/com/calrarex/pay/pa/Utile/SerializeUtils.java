package com.calrarex.pay.pa.Utile;

import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.SdkMainBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Java serialization kept as Base64 text; "" (and null) stand for none.
 */
public class SerializeUtils {

    private static String write(Object o) throws IOException {
        if (o == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return Base64.encode(bytes.toByteArray());
    }

    private static Object read(String s) throws IOException, ClassNotFoundException {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static String serializeAccount(Map<String, AccountBean> accounts) throws IOException {
        return write(accounts);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, AccountBean> deSerializationAccount(String s) throws IOException, ClassNotFoundException {
        return (Map<String, AccountBean>) read(s);
    }

    public static String serializeList(List<SdkMainBean> list) throws IOException {
        return write(list);
    }

    @SuppressWarnings("unchecked")
    public static List<SdkMainBean> deSerializeList(String s) throws IOException {
        try {
            return (List<SdkMainBean>) read(s);
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
