/*
 * Adapts the old province interface to com.dratenex.ygsj.dao.RegionProvinceDao, which holds the
 * RegionProvince table. Writes widen the old seven-value layout to the ten-value one and fill the
 * extra slots with null. Reads either pass the delegate's maps through or copy a
 * RegionProvinceModel into a map field by field.
 */
package com.dratenex.dao;

import android.content.Context;

import com.dratenex.idao.IRegionProvinceDao;
import com.dratenex.model.RegionProvince;
import com.dratenex.ygsj.model.RegionProvinceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 旧版省份DAO：同一张 RegionProvince 表，转调 com.dratenex.ygsj.dao.RegionProvinceDao
 * (旧版没有 JianPin、PinYin、ThisOrder 三列，写入时留空)
 */
public class RegionProvinceDao implements IRegionProvinceDao {
	private com.dratenex.ygsj.dao.RegionProvinceDao dao;

	public RegionProvinceDao(Context context) {
		dao = new com.dratenex.ygsj.dao.RegionProvinceDao(context);
	}

	/**
	 * @param params 按 RegionProvince.toArray() 的顺序：RegionID, ParentID, RegionLevel, RegionName, IsCapital, Longitude, Latitude
	 */
	@Override
	public boolean addOne(Object[] params) {
		// Old positions 0–3 stay where they are and old 4–6 move to 6–8; new positions 4, 5 and 9
		// get null. A params array shorter than seven throws ArrayIndexOutOfBoundsException.
		return dao.addOne(new Object[] { params[0], params[1], params[2], params[3], null, null, params[4], params[5], params[6], null });
	}

	@Override
	public void addList(List<RegionProvince> regionProvinceList) {
		List<RegionProvinceModel> modelList = new ArrayList<RegionProvinceModel>();
		for (RegionProvince region : regionProvinceList) {
			// Only the seven shared fields are set; the model's other fields keep their defaults.
			RegionProvinceModel model = new RegionProvinceModel();
			model.setRegionID(region.getRegionID());
			model.setParentID(region.getParentID());
			model.setRegionLevel(region.getRegionLevel());
			model.setRegionName(region.getRegionName());
			model.setIsCapital(region.getIsCapital());
			model.setLongitude(region.getLongitude());
			model.setLatitude(region.getLatitude());
			modelList.add(model);
		}
		dao.addList(modelList);
	}

	@Override
	public List<Map<String, Object>> getModelListByParentID(Integer parentID) {
		return dao.getMapListByParentID(parentID);
	}

	@Override
	public Map<String, Object> getModel(Integer regionID) {
		RegionProvinceModel model = dao.getModelByID(regionID);
		if (model == null) {
			return null;
		}
		// Only the seven old keys are copied, and the values keep the types of the model getters
		// rather than becoming strings.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("RegionID", model.getRegionID());
		map.put("ParentID", model.getParentID());
		map.put("RegionLevel", model.getRegionLevel());
		map.put("RegionName", model.getRegionName());
		map.put("IsCapital", model.getIsCapital());
		map.put("Longitude", model.getLongitude());
		map.put("Latitude", model.getLatitude());
		return map;
	}

	@Override
	public boolean deleteAll() {
		return dao.deleteAll();
	}

	@Override
	public int getAllCount() {
		return dao.getAllCount();
	}
}
