// Stands in for the shared library: values and locks kept in Redis, values as fastjson JSON.
package com.crm.rely.backend.service;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.exception.ServiceException;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Service;

@Service
public class RedisService {

    private static final DefaultRedisScript<Long> UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end",
            Long.class);

    @Autowired
    private StringRedisTemplate template;

    public void save(String key, Object value, long milliseconds) {
        template.opsForValue().set(key, JSON.toJSONString(value), milliseconds, TimeUnit.MILLISECONDS);
    }

    public void saveObject(String key, Object value, long milliseconds) throws ServiceException {
        save(key, value, milliseconds);
    }

    public Object getEntity(String key, Class<?> type) {
        String value = template.opsForValue().get(key);
        return value == null ? null : JSON.parseObject(value, type);
    }

    /**
     * Takes the lock named by key for the owner co, for at most milliseconds; false when another
     * owner holds it.
     */
    public boolean tryLock(String key, String co, long milliseconds) {
        return Boolean.TRUE.equals(template.opsForValue().setIfAbsent(key, co, milliseconds, TimeUnit.MILLISECONDS));
    }

    /**
     * Frees the lock only when the owner co still holds it.
     */
    public void unlock(String key, String co) {
        template.execute(UNLOCK, Collections.singletonList(key), co);
    }
}
