/*
 * Rebuilds the per-login balance table from a fresh batch, converting each balance with exchange
 * rates, and sums converted balances for views. getRate fetches GBP and EUR rates to USD from the
 * finance rate service and adds fixed factors for USD and USC. Every balance calculation
 * multiplies the raw balance by the factor for its currency. batchSave overwrites stored rows with
 * the incoming logins, zeros the balance of every stored login absent from the batch, and then
 * saves both sets together.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.CustomActivityInterestRateLoginRepository;
import com.crm.activity.service.CustomActivityInterestRateLoginService;
import com.crm.activity.service.FinanceRateService;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateLoginAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateLoginTable;
import com.crm.rely.backend.core.pojo.view.CustomLoginBalanceAndTradeNumberView;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityInterestRateLoginServiceImpl implements CustomActivityInterestRateLoginService {

    private static final Logger log = LoggerFactory.getLogger(CustomActivityInterestRateLoginServiceImpl.class);

    @Autowired
    private CustomActivityInterestRateLoginRepository rateLoginRepository;

    @Autowired
    private FinanceRateService financeRateService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<CustomActivityInterestRateLoginTable> batchSave(List<CustomActivityInterestRateLoginAddEntity> entities) throws ServiceException {
        // Indexing existing rows by login lets an incoming entity reuse its row; whatever remains
        // in the map afterwards are the logins missing from this batch.
        List<CustomActivityInterestRateLoginTable> tables = rateLoginRepository.findAll();
        Map<Long, CustomActivityInterestRateLoginTable> mapTables = new HashMap<>(tables.size());
        tables.forEach(item -> mapTables.put(item.getLogin(),item));

        // 查询汇率
        Map<String, BigDecimal> rate = getRate();
        List<CustomActivityInterestRateLoginTable> saveTables = new ArrayList<>(tables.size());
        if( entities != null && entities.size() > 0){
            CustomActivityInterestRateLoginTable table;
            // 处理货币计算
            for (CustomActivityInterestRateLoginAddEntity entity : entities){
                // 以最新数据为基础
                table = mapTables.getOrDefault(entity.getLogin(),new CustomActivityInterestRateLoginTable());
                // Conversion must happen before the copy so the row receives the converted
                // balance, and it also overwrites the balance on the caller's entity.
                calcBalance(entity,rate);
                BeanUtils.copyProperties(entity,table);
                // Removing the login keeps its row out of the zeroing pass below.
                mapTables.remove(entity.getLogin());
                saveTables.add(table);
            }
        }
        if(entities !=null){
            // The caller's list is emptied after processing, so it holds nothing once this
            // returns.
            entities.clear();
        }
        // Every stored login not in the batch keeps its row, but its balance becomes zero.
        mapTables.forEach((key,value) ->{
            value.setBalance(BigDecimal.ZERO);
            saveTables.add(value);
        });
        return rateLoginRepository.save(saveTables);
    }

    /**
     * 换算余额
     */
    private void calcBalance(CustomActivityInterestRateLoginAddEntity entity,Map<String, BigDecimal> rate) throws ServiceException {
        entity.setBalance(calcBalance(entity.getBalance(),entity.getCurrency(),rate));
    }

    /**
     * 根据货币和汇率换算余额
     */
    private BigDecimal calcBalance(BigDecimal balance,String currency, Map<String, BigDecimal> rate) throws ServiceException {
        // A missing balance, currency, rate map or rate, and a zero rate, all give zero instead of
        // an exception; otherwise 100 GBP at a rate of 1.25 gives 125.
        if (balance == null || currency == null || rate == null || rate.get(currency) == null || rate.get(currency).compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        return balance.multiply(rate.get(currency));
    }

    @Override
    public BigDecimal calcBalance(List<CustomLoginBalanceAndTradeNumberView> views) throws ServiceException {
        return calcBalance(views,getRate());
    }

    @Override
    public BigDecimal calcBalance(List<CustomLoginBalanceAndTradeNumberView> views,Map<String, BigDecimal> rate) throws ServiceException {
        // Null or empty views sum to zero, and each view uses the same rate map, so a view in an
        // unknown currency adds nothing.
        if (views == null || views.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal balance = BigDecimal.ZERO;
        for (CustomLoginBalanceAndTradeNumberView view : views){
            balance = balance.add(calcBalance(view.getBalance(),view.getCurrency(),rate));
        }
        return balance;
    }

    @Override
    public Map<String, BigDecimal> getRate() throws ServiceException {
        // The two trailing arguments are passed as 0 for both rates.
        BigDecimal gbpusdRate = financeRateService.getRate("GBP", "USD", 0, 0);
        BigDecimal eurusdRate = financeRateService.getRate("EUR", "USD", 0, 0);

        // USD maps to 1 and USC to 0.01, so 500 USC converts to 5; if the finance service returns
        // null for GBP or EUR, that currency converts to zero.
        return new HashMap<String, BigDecimal>(){{
            put("GBP",gbpusdRate);
            put("EUR",eurusdRate);
            put("USD",BigDecimal.ONE);
            put("USC",BigDecimal.valueOf(0.01));
        }};
    }
}
