package com.crm.activity.service;

import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;

/**
 * The type codes are 1 for buyrate and 2 for sellrate, and the refundType codes are 1 for deposit
 * and 2 for withdrawal. All of these are boxed Integer, so the signatures accept null. The
 * overloads form a ladder that adds type, amount and refundType step by step, and getRateAmount
 * takes the amount as a BigDecimal.
 */
public interface FinanceRateService {

    /**
     * 获取汇率（type 1 buyrate；type 2 sellrate）
     * @param fromCurrency  源品种
     * @param toCurrency    目标品种
     * @param type          汇率类型 1 buyrate ；2 sellrate
     * @return BigDecimal
     * @throws ServiceException
     */
    BigDecimal getRate(String fromCurrency, String toCurrency, Integer type) throws ServiceException;

    /**
     * 获取汇率（type 1 buyrate；type 2 sellrate）
     * @param fromCurrency  源品种
     * @param toCurrency    目标品种
     * @param type          汇率类型 1 buyrate ；2 sellrate
     * @param refundType    出入金类型 1-入金，2-出金
     * @return BigDecimal
     * @throws ServiceException
     */
    BigDecimal getRate(String fromCurrency, String toCurrency, Integer type, Integer refundType) throws ServiceException;

    /**
     * 获取比率
     *
     * @param fromCurrency 来自货币
     * @param toCurrency   目标货币
     * @param amount       金额
     * @return BigDecimal
     * @throws ServiceException 业务异常
     */
    BigDecimal getRateAmount(String fromCurrency, final String toCurrency, BigDecimal amount) throws ServiceException;

    /**
     * 获取比率
     *
     * @param fromCurrency 来自货币
     * @param toCurrency   目标货币
     * @param type         银行下分类型 1:buyrate；2:sellrate；
     * @param amount       金额
     * @return BigDecimal
     * @throws ServiceException 业务异常
     */
    BigDecimal getRateAmount(String fromCurrency, final String toCurrency, Integer type, BigDecimal amount) throws ServiceException;

    /**
     * @param fromCurrency 来自货币
     * @param toCurrency   目标货币
     * @param type         银行下分类型  1:buyrate；2:sellrate；
     * @param amount       金额
     * @param refundType   出入金类型 1-入金，2-出金
     * @return BigDecimal
     * @throws ServiceException 业务异常
     */
    BigDecimal getRateAmount(String fromCurrency, String toCurrency, Integer type, BigDecimal amount, Integer refundType) throws ServiceException;
}
