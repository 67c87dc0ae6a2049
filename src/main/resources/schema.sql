create table ibps_oauth_client (
	client_id varchar(64) primary key,
	client_secret varchar(128) not null,
	name varchar(128),
	-- 逗号分隔：sso
	scope varchar(256) not null,
	-- 逗号分隔：code、password、client
	grant_types varchar(256) not null
);

create table ibps_party_user (
	user_id varchar(64) primary key,
	account varchar(64) not null unique,
	-- SHA-256
	password varchar(64),
	fullname varchar(128),
	is_super boolean default false not null,
	-- actived、locked、disabled、inactive
	status varchar(16) default 'actived' not null,
	expire_time timestamp,
	pwd_expire_time timestamp,
	wc_account varchar(64),
	data_check varchar(128)
);

create table ibps_party_user_limit (
	id bigint auto_increment primary key,
	account varchar(64) not null,
	mode varchar(16) not null,
	unlock_time timestamp not null,
	tenant_id varchar(64)
);

create table ibps_party_org (
	id varchar(64) primary key,
	name varchar(128) not null
);

create table ibps_party_employee (
	id varchar(64) primary key,
	name varchar(128) not null,
	group_id varchar(64),
	positions varchar(512)
);

create table ibps_party_position (
	id varchar(64) primary key,
	name varchar(128) not null
);

create table ibps_party_emp_pos (
	emp_id varchar(64) not null,
	pos_id varchar(64) not null,
	is_main char(1) default 'N' not null
);

create table ibps_party_role (
	id varchar(64) primary key,
	name varchar(128) not null,
	role_alias varchar(64)
);

create table ibps_party_user_role (
	user_id varchar(64) not null,
	role_id varchar(64) not null
);

create table ibps_reg_data (
	id varchar(64) primary key,
	mobile varchar(16) not null unique,
	name varchar(128),
	password varchar(64)
);

create table ibps_tenant (
	id varchar(64) primary key,
	name varchar(128) not null,
	-- passed为审核通过
	status varchar(16) not null
);

create table ibps_tenant_user (
	tenant_id varchar(64) not null,
	account varchar(64) not null,
	is_admin char(1) default 'N' not null,
	is_main char(1) default 'N' not null
);
