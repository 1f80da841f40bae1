/*
 * Converts amounts between two currencies using exchange rates stored per direction and per type,
 * where type 0 is handled as deposit and type 1 as withdrawal. getRate does the core work. It
 * returns 1 for equal currencies, can read a cached rate, and otherwise loads a stored rate or
 * inverts the rate stored for the opposite direction. It then writes that newly computed rate back
 * to the cache. The getRateAmount overloads multiply an amount by that rate and return zero
 * amounts untouched. The overloads without a cacheType pass 1, so they skip the cache read but
 * still refresh the cache.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.FinanceRateRepository;
import com.crm.activity.service.FinanceRateService;
import com.crm.rely.backend.core.pojo.table.FinanceRateTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FinanceRateServiceImpl implements FinanceRateService {
    @Autowired
    private FinanceRateRepository financeRateRepository;
    @Autowired
    private RedisService redisService;

    @Override
    public BigDecimal getRate(String currency, String transformCurrency, Integer type) throws ServiceException {
        return getRate(currency, transformCurrency, type, null);
    }

    @Override
    public BigDecimal getRate(String currency, String transformCurrency, Integer type, Integer cacheType) throws ServiceException {
        // type is checked before anything else, even for equal currencies, and currency must be
        // non-null because equals is called on it.
        if (type == null) {
            throw new ServiceException("system_error");
        }
        // 汇率缓存
        BigDecimal rate = null;
        if (currency.equals(transformCurrency)) {
            // 相同币种无需汇率转换
            return BigDecimal.ONE;
        }
        // Only a null or 0 cacheType reads the cache, keyed by currency, transformCurrency and
        // type concatenated, e.g. USD, EUR and 0 give USDEUR0; any other value forces a database
        // lookup.
        if (cacheType == null || cacheType.equals(0)) {
            rate = (BigDecimal) redisService.getEntity(currency + transformCurrency + type, BigDecimal.class);
            if (rate != null) {
                return rate;
            }
        }
        // The row is looked up with the two currencies passed in swapped order (transformCurrency
        // in the currency position), and if found its rate is used as is.
        FinanceRateTable financeRateTable = financeRateRepository.getByTypeAndCurrencyAndTransformCurrency(type, transformCurrency, currency);
        // 需要的汇率不存在时
        if (financeRateTable == null) {
            // 查询一次次币种的汇率
            financeRateTable = financeRateRepository.getByTypeAndCurrencyAndTransformCurrency(type, currency, transformCurrency);
            if (financeRateTable == null) {
                if (type != null && type.equals(0)) {
                    throw new ServiceException("finance_deposit_rate_not_empty");
                } else {
                    throw new ServiceException("finance_withdraw_rate_not_empty");
                }
            }
            // A rate found only in the other direction is inverted to 10 decimal places; type 0
            // rounds up and every other type rounds down, e.g. a stored rate of 3 gives
            // 0.3333333334 for type 0 and 0.3333333333 for type 1.
            int roundingMode = BigDecimal.ROUND_DOWN;
            if (type != null) {
                if (type.equals(0)) {
                    // 充值向上取整
                    roundingMode = BigDecimal.ROUND_UP;
                } else if (type.equals(1)) {
                    // 提现向下取整
                    roundingMode = BigDecimal.ROUND_DOWN;
                }
            }
            rate = BigDecimal.ONE.divide(financeRateTable.getRate(), 10, roundingMode);
        } else {
            rate = financeRateTable.getRate();
        }
        // The result is cached under the same key with an expiry argument of 60*60*1000 =
        // 3,600,000, so later calls with cacheType null or 0 reuse it.
        redisService.save(currency + transformCurrency + type, rate, 60 * 60 * 1000L);
        return rate;
    }

    @Override
    public BigDecimal getRateAmount(String currency, String transformCurrency, BigDecimal amount) throws ServiceException {
        if (amount == null) {
            throw ServiceException.exception("system_error");
        }
        if (amount.compareTo(BigDecimal.ZERO) == 0) {
            return amount;
        }
        // The sign picks the rate type: a positive amount uses type 0 and a negative one type 1,
        // e.g. -50 uses the type 1 rate and the product stays negative.
        int type = 0;
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            type = 0;
        } else {
            type = 1;
        }
        BigDecimal rate = this.getRate(currency, transformCurrency, type, 1);
        return amount.multiply(rate);
    }

    @Override
    public BigDecimal getRateAmount(String currency, String transformCurrency, Integer type, BigDecimal amount) throws ServiceException {
        return this.getRateAmount(currency, transformCurrency, type, amount, 1);
    }

    @Override
    public BigDecimal getRateAmount(String currency, String transformCurrency, Integer type, BigDecimal amount, Integer cacheType) throws ServiceException {
        if (amount == null) {
            throw ServiceException.exception("system_error");
        }
        if (amount.compareTo(BigDecimal.ZERO) == 0) {
            return amount;
        }
        BigDecimal rate = this.getRate(currency, transformCurrency, type, cacheType);
        return amount.multiply(rate);
    }
}
