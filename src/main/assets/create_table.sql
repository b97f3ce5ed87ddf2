create table orders (_id integer primary key, order_id text, singnedData text, signature text, completion_flg integer);
