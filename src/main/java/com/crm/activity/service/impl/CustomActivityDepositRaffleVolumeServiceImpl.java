/*
 * Sums customers' trading volume from trade history on the MT4 and MT5 platforms.
 * statisticalLastWeekVolume uses a window ending at DateUtil.getPureDate of now, turns each
 * platform's per-customer sums into volume table rows, and stores them in chunks through
 * batchSave. getVolume instead seeds one result view per customer. Then, for each distinct
 * customer, it queries both platforms over that customer's own start and end dates and adds the
 * sums into that customer's view. mapResult, getSearchBaseEntity and findTradesToMap serve only
 * that second path.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityDepositRaffleVolumeMapper;
import com.crm.activity.dao.mapper.TradeHistoryMapper;
import com.crm.activity.service.CustomActivityDepositRaffleVolumeService;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleVolumeSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleVolumeTradeEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleVolumeTable;
import com.crm.rely.backend.core.pojo.view.TradeHistoryCustomActivityRaffleVolumeView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.ListSplitUtil;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class CustomActivityDepositRaffleVolumeServiceImpl implements CustomActivityDepositRaffleVolumeService {
    @Autowired
    private CustomActivityDepositRaffleVolumeMapper customActivityDepositRaffleVolumeMapper;
    @Autowired
    private TradeHistoryMapper tradeHistoryMapper;

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void statisticalLastWeekVolume() throws Exception {
        //结束时间
        Date endDate = DateUtil.getPureDate(new Date());
        //开始时间
        Date startDate = DateUtil.addDate(endDate,-7);
        // MT4 and MT5 results are appended separately, so a customer who traded on both platforms
        // gets two rows for the same window.
        List<CustomActivityDepositRaffleVolumeTable> tables = Lists.newArrayList();
        //mt4交易量
        tables.addAll(findTradesAndConvert(startDate, endDate, "MT4"));
        //mt5交易量
        tables.addAll(findTradesAndConvert(startDate, endDate, "MT5"));
        //保存数据
        batchSave(tables);
    }

    /**
     * 统计存款开始时间至今的交易量
     * @param entities 入参类
     */
    @Override
    public List<TradeHistoryCustomActivityRaffleVolumeView> getVolume(List<CustomActivityDepositRaffleVolumeSearchEntity> entities) throws ServiceException {
        //入参为空则返回空列表
        if (CollectionUtils.isEmpty(entities)){
            // Null or empty input returns an empty list without running any query.
            return Lists.newArrayList();
        }
        //拼装结果集
        Map<Long, TradeHistoryCustomActivityRaffleVolumeView> mapResult = mapResult(entities);
        // One search entry per customer; a later entry replaces an earlier one, as in mapResult.
        Map<Long, CustomActivityDepositRaffleVolumeSearchEntity> byCustomer = Maps.newHashMap();
        for (CustomActivityDepositRaffleVolumeSearchEntity entity : entities){
            // Example: entries for customers 7, 9 and 7 leave two keys, and customer 7 keeps the
            // last entry's dates.
            byCustomer.put(entity.getCustomId(), entity);
        }
        for (CustomActivityDepositRaffleVolumeSearchEntity entity : byCustomer.values()){
            //获取该客户自身的查询条件
            CustomActivityDepositRaffleVolumeTradeEntity tradeEntity = getSearchBaseEntity(Collections.singletonList(entity));
            // The map passed on holds only this customer, so findTradesToMap adds volume to this
            // customer alone even when the query returns rows for others.
            Map<Long, TradeHistoryCustomActivityRaffleVolumeView> single = Collections.singletonMap(entity.getCustomId(), mapResult.get(entity.getCustomId()));
            //查询并统计交易量 mt4
            tradeEntity.setPlatform("MT4");
            // The same trade entity is reused and only the platform changes between the two
            // queries, so the customer's volume ends as the MT4 sum plus the MT5 sum.
            findTradesToMap(single, tradeEntity);
            //查询并统计交易量 mt5
            tradeEntity.setPlatform("MT5");
            findTradesToMap(single, tradeEntity);
        }
        // Results come from a HashMap, so their order does not follow the input.
        return new ArrayList<>(mapResult.values());
    }

    /**
     * 统计交易量并将其转换为保存入库可用的类
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return java.util.List<com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleVolumeTable>
     */
    private List<CustomActivityDepositRaffleVolumeTable> findTradesAndConvert(Date startDate, Date endDate, String platform) throws ServiceException {
        List<CustomActivityDepositRaffleVolumeTable> tables = Lists.newArrayList();
        CustomActivityDepositRaffleVolumeTradeEntity entity = new CustomActivityDepositRaffleVolumeTradeEntity();
        entity.setStartDate(startDate);
        entity.setEndDate(endDate);
        entity.setPlatform(platform);
        //获取视图类
        List<TradeHistoryCustomActivityRaffleVolumeView> views = tradeHistoryMapper.sumVolumeByCustomIdAndDateBt(entity);
        if (!CollectionUtils.isEmpty(views)){
            //转换
            for (TradeHistoryCustomActivityRaffleVolumeView view : views) {
                CustomActivityDepositRaffleVolumeTable table = CustomActivityDepositRaffleVolumeTable.getInstance();
                table.setCustomId(view.getCustomId());
                table.setCId(view.getCId());
                table.setVolume(view.getVolume());
                table.setStartDate(startDate);
                table.setEndDate(endDate);
                tables.add(table);
            }
        }
        //返回
        return tables;
    }

    /**
     * 保存交易量
     *
     * @param tables
     */
    @Transactional(rollbackFor = Exception.class)
    public void batchSave(List<CustomActivityDepositRaffleVolumeTable> tables) throws ServiceException {
        if (CollectionUtils.isEmpty(tables)) {
            return;
        }
        // ListSplitUtil.split breaks the list into sublists, and each mapper.batchSave call writes
        // one sublist at a time.
        List<List<CustomActivityDepositRaffleVolumeTable>> lists = ListSplitUtil.split(tables);
        for (List<CustomActivityDepositRaffleVolumeTable> list : lists) {
            customActivityDepositRaffleVolumeMapper.batchSave(list);
        }
    }

    /**
     * 获取查询的时间范围(最早开始时间与最晚结束时间)
     * @param entities 入参列表 证明哪些人符合参加条件(由用户表查询而出)
     * @return com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleVolumeTradeEntity
     * @throws ServiceException
     */
    private CustomActivityDepositRaffleVolumeTradeEntity getSearchBaseEntity(List<CustomActivityDepositRaffleVolumeSearchEntity> entities) throws ServiceException {
        // Keeps the earliest start and the latest end across all entries. Example: ranges day 3 to
        // day 10 and day 1 to day 8 yield day 1 to day 10.
        CustomActivityDepositRaffleVolumeTradeEntity baseEntity = new CustomActivityDepositRaffleVolumeTradeEntity();
        //遍历入参列表 设置开始时间与结束时间
        for (CustomActivityDepositRaffleVolumeSearchEntity entity : entities){
            //设置开始时间
            //如果没有初始化过,则直接赋值
            if (baseEntity.getStartDate() == null){
                baseEntity.setStartDate(entity.getStartDate());
            }
            //如果已存在,比较时间 如果早于当前,则替换
            else if (baseEntity.getStartDate().getTime() > entity.getStartDate().getTime()){
                baseEntity.setStartDate(entity.getStartDate());
            }

            //设置结束时间
            //如果没有初始化过,则直接赋值
            if (baseEntity.getEndDate() == null){
                baseEntity.setEndDate(entity.getEndDate());
            }
            //如果已存在,比较时间 如果晚于当前,则替换
            else if (baseEntity.getEndDate().getTime() < entity.getEndDate().getTime()){
                baseEntity.setEndDate(entity.getEndDate());
            }
        }
        return baseEntity;
    }

    /**
     * 拼装返回结果集
     * @param entities
     * @return
     * @throws ServiceException
     */
    private Map<Long, TradeHistoryCustomActivityRaffleVolumeView> mapResult(List<CustomActivityDepositRaffleVolumeSearchEntity> entities) throws ServiceException {
        Map<Long, TradeHistoryCustomActivityRaffleVolumeView> map = Maps.newHashMap();
        for (CustomActivityDepositRaffleVolumeSearchEntity entity : entities){
            TradeHistoryCustomActivityRaffleVolumeView view = TradeHistoryCustomActivityRaffleVolumeView.getInstance();
            view.setCustomId(entity.getCustomId());
            // Both customId and CId are set to the customer id, and a repeated customer id
            // replaces the earlier view.
            view.setCId(entity.getCustomId());
            map.put(entity.getCustomId(),view);
        }
        return map;
    }

    /**
     * 查询并统计交易量
     * @param mapResult 结果集
     * @param entity 同上方法
     * @throws ServiceException
     */
    private void findTradesToMap(Map<Long, TradeHistoryCustomActivityRaffleVolumeView> mapResult, CustomActivityDepositRaffleVolumeTradeEntity entity) throws ServiceException {
        List<TradeHistoryCustomActivityRaffleVolumeView> views = tradeHistoryMapper.sumVolumeByCustomIdAndDateBt(entity);
        if (CollectionUtils.isEmpty(views)){
            return;
        }
        for (TradeHistoryCustomActivityRaffleVolumeView view : views){
            // Rows for customers not in the map are ignored; matching rows add their volume to the
            // view's running total.
            TradeHistoryCustomActivityRaffleVolumeView v = mapResult.get(view.getCustomId());
            if (v != null){
                v.setVolume(v.getVolume() + view.getVolume());
            }
        }
    }
}
