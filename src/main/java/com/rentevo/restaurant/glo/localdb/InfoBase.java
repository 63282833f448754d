package com.rentevo.restaurant.glo.localdb;

/**<BR><BR>
 * 장식, 조리대, 조리중, 테이블, 음식, 재료들의 상위 Class<BR>
 * 구성요소의 종류를 대분류하고 구성요소의 ID와 Name (Text) 값을 가지고 있으며<BR>
 * null 구성요소의 경우 타일 사이즈 정보를 가지고 있음.<BR>
 */

public abstract class InfoBase {
	private static final String TAG = "InfoBase";

	public int kind;
	public int id;
	public String name;
	public int type;
	public int external;
	public int tile_count;

	public InfoBase(int kind, int id, String name, int type, int external,
			int tile_count) {
		this.kind = kind;
		this.id = id;
		this.name = name;
		this.type = type;
		this.external = external;
		this.tile_count = tile_count;
		// kind 0 (null component): the type decides the tile size
		if (kind == 0) {
			// Only types 0 and 1 override the tile count, giving 2 and 4. For example, kind 0 with
			// type 1 gets 4 even if 1 was passed. Any other type or kind keeps the tile_count
			// argument.
			if (type == 0) {
				this.tile_count = 2;
			} else if (type == 1) {
				this.tile_count = 4;
			}
		}
	}
}
