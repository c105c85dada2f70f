/*
 * Supplies the byte format for cached rows, chosen by database version. Version 1 uses Java object
 * serialization; every other version turns the object into JSON with Gson and encrypts it with
 * AES. Both formats catch every failure, log a warning and return null, which callers treat as a
 * row to skip or not write. Serializers are cached per version in a WeakHashMap.
 */
package com.brareno.core.internal.cache;

import android.util.Log;

import com.brareno.core.internal.util.AesCryptoUtil;
import com.brareno.core.internal.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.WeakHashMap;

final class SerializerFactory {
    private static WeakHashMap<Integer, Serializer> instances = new WeakHashMap<Integer, Serializer>(
            2);

    private SerializerFactory() {
    };

    interface Serializer {
        /**
         * Returns null rather than throwing when the object cannot be encoded.
         */
        byte[] serialize(Object object);

        <T> T deserialize(byte[] buffer, Class<T> classType);
    }

    static final class JavaSerializer implements Serializer {
        public byte[] serialize(Object object) {
            ObjectOutputStream oos = null;
            ByteArrayOutputStream baos = null;
            byte[] ret = null;

            try {
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
                oos.flush();
                ret = baos.toByteArray();
            } catch (Exception e) {
                Log.w("pplus", "object serialization failed", e);
            } finally {
                Util.closeQuietly(oos);
                Util.closeQuietly(baos);
            }

            return ret;
        }

        @SuppressWarnings("unchecked")
        public <T> T deserialize(byte[] buffer, Class<T> classType) {
            ObjectInputStream ois = null;
            ByteArrayInputStream bais = null;
            T ret = null;
            try {
                bais = new ByteArrayInputStream(buffer);
                ois = new ObjectInputStream(bais);
                ret = (T) ois.readObject();
            } catch (Exception e) {
                Log.w("pplus", "object deserialization failed", e);
            } finally {
                Util.closeQuietly(ois);
                Util.closeQuietly(bais);
            }

            return ret;
        }
    }

    static final class GsonSerializer implements Serializer {

        /**
         * The same key is used to encrypt in serialize and to decrypt in deserialize.
         */
        private String key = "<encryption-key>";

        @Override
        public byte[] serialize(Object object) {
            byte[] ret = null;
            try {
                // gson
                String jsonStr = Util.getGson().toJson(object);
                ret = AesCryptoUtil.encryptAes(key, jsonStr);
            } catch (Throwable e) {
                Log.w("pplus", "object serialization failed", e);
            }
            return ret;
        }

        @Override
        public <T> T deserialize(byte[] buffer, Class<T> classType) {
            String jsonStr = null;
            T ret = null;
            try {
                jsonStr = AesCryptoUtil.decryptAes(key, buffer);
                // Unlike the Java format, Gson builds the object from classType, so the JSON must
                // match the fields of that class.
                ret = Util.getGson().fromJson(jsonStr, classType);
            } catch (Throwable e) {
                Log.w("pplus", "object deserialization failed", e);
            }
            return ret;
        }
    }

	public static Serializer getSerializer(int version) {
		final Serializer ret;
		if (instances.containsKey(version)) {
			ret = instances.get(version);
		} else {
			// Any version other than 1, including 0 or a negative value, gets the Gson format;
			// e.g. the default version 2 lands in the default branch.
			switch (version) {
			case 1:
				ret = new SerializerFactory.JavaSerializer();
				break;
			default:
				ret = new SerializerFactory.GsonSerializer();
				break;
			}
			instances.put(version, ret);
		}
		return ret;
	}
}
